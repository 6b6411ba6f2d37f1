/*
 * Static registry from names to primary-key generators, preloaded with four built-in generators
 * under the constant names below. register adds or replaces entries, and getGeneratoryByName looks
 * them up.
 */
package com.web.id.generator;

import com.web.inter.IPrimaryKeyGenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * Id生成器管理
 *
 */
public class IdGenerators {
 
	private static Map<String,IPrimaryKeyGenerator> generatorMaps=new HashMap<>();
	
	public static final String dbAutoIncrement="dbAutoIncrement";
	
	public static final String timeAutoIncrement="timeAutoIncrement";
	
	public static final String uuid="uuid";
	
	public static final String none="none";
	static {
		generatorMaps.put(dbAutoIncrement, new DBAutoIncrement());
		generatorMaps.put(timeAutoIncrement, new TimeAutoIncrement());
		generatorMaps.put(uuid, new UUIDGenerator());
		generatorMaps.put(none, new NoneGenerator());
	}
	/**
	 * A null generator is ignored; a name that is already registered is overwritten.
	 */
	public static void register(String name ,IPrimaryKeyGenerator generator){
		if(generator==null){
			return ;
		}
		generatorMaps.put(name,generator );
	}
	/**
	 * Returns null for a name that was never registered.
	 */
	public static IPrimaryKeyGenerator getGeneratoryByName(String name){
		return generatorMaps.get(name);
	}
}
