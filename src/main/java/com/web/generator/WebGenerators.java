/*
 * Holds a single, eagerly created instance of each web code generator in static fields, so every
 * caller shares the same objects and their configured state.
 */
package com.web.generator;

import com.data.access.generator.IGenerator;

public class WebGenerators {
	
	public static IGenerator serviceGenerator = new ServiceGenerator();
	public static IGenerator serviceContextGenerator = new ServiceContextGenerator();
	public static IGenerator controllerGenerator = new ControllerGenerator();
	public static IGenerator hostingGenerator = new HostingGenerator();
}
