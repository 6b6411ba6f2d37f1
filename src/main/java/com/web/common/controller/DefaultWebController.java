/*
 * Maps each registered object's CRUD routes onto the shared "commonWeb" handlers once the server
 * has started. The constructor registers a start hook, and the hook calls bindRequestMap for every
 * object define that is not dynamic. bindRequestMap skips any object that already has its own POST
 * "add" action. Otherwise it copies the GET and POST actions of each name in actionNames from
 * "commonWeb" to the object id.
 */
package com.web.common.controller;

import com.netty.web.server.annotaction.Controller;
import com.netty.web.server.annotaction.RequestMapping;
import com.netty.web.server.core.WebContext;
import com.netty.web.server.inter.IAction;
import com.netty.web.server.inter.IServerStartAfter;
import com.web.base.ObjectDefines;
import com.web.domain.ObjectDefine;

import io.netty.handler.codec.http.HttpMethod;

import java.util.Map;
import java.util.Set;

@Controller
@RequestMapping(value="commonWeb")
public class DefaultWebController extends WebController{
	public DefaultWebController()
	{
		WebContext.addServerStartEvent(new IServerStartAfter(){
			@Override
			public void exec()
			{
				Set<Map.Entry<String, ObjectDefine>> objectDefines = ObjectDefines.getObjectDefineMap().entrySet();
				for (Map.Entry<String, ObjectDefine> objectDefine : objectDefines) {
					if(objectDefine.getValue().isDynamicObject()) {
						continue;
					}
					DefaultWebController.bindRequestMap(objectDefine.getKey());
				}
			}
			
			@Override
			public int order() {
				// The hook reports the largest int as its order value.
				return Integer.MAX_VALUE;
			}
		});
		
	}

	/**
	 * The first entry, "add", is also the probe that decides whether an object already has its own
	 * controller.
	 */
	static String[] actionNames = {"add","update","delete","get","batchDelete",
			"save","getDataPage","getDataList","export","import"};
	
	/**
	 * The web name is normalized to "/name/", so "app" becomes "/app/". For objectId "user" the
	 * probe is "/app/user/add". Otherwise "user/add" is bound to the actions found at
	 * "/app/commonWeb/add", with no web-name prefix on the new route.
	 */
	public static void bindRequestMap(String objectId) {
		String webName = WebContext.getConfig().getWebName();
		if(!webName.startsWith("/")) {
			webName = "/" + webName;
		}
		if(!webName.endsWith("/")) {
			webName = webName + "/";
		}
		String router = null;
		String newRouter = null;
		IAction action = null;
		newRouter = webName + objectId + "/" + actionNames[0];
		action = WebContext.getAction(newRouter,HttpMethod.POST);
		if(action != null) {
			return;//忽略绑定
		}
		for (String actionName : actionNames) {
			router = webName + "commonWeb/" + actionName;
			newRouter = objectId + "/" + actionName;
			//GET请求路由到commonWeb下的对应方法
			action = WebContext.getAction(router,HttpMethod.GET);
			WebContext.addGetRouter(newRouter, action);
			//POST请求路由到commonWeb下的对应方法
			action = WebContext.getAction(router,HttpMethod.POST);
			WebContext.addPostRouter(newRouter, action);
		}
	}

}
