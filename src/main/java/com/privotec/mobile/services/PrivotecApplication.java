/*
 * Creates the dependency injector when the process starts and injects this application's fields.
 * If creation fails, the error is swallowed and only logged when Cocos2dx logging is enabled.
 */
package com.privotec.mobile.services;

import android.app.Application;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.privotec.mobile.services.di.DI;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PrivotecApplication extends Application {
	
	
	@Inject
	ConfigurationService configurationService;
	

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			Injector injector = DI.createInjector(getApplicationContext());
			injector.injectMembers(this);
		} catch (Exception e) {
			if (Cocos2dxActivity.LOG_ENABLE) {
				System.out.println("PrivotecApplication - Injector failed." );
			}
		}
		
			
	}
	
}
