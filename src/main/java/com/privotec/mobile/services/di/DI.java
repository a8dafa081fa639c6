package com.privotec.mobile.services.di;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

/**
 * One root injector per application, with the application Context bound. Every injector handed out
 * is a child of it, so the @Singleton services are the root's and shared by the whole app.
 */
public class DI {

	private static Injector mRootInjector;

	/**
	 * The first call builds the root; it is built again only when a new application object brings
	 * another Context (a new process).
	 */
	public static synchronized Injector createInjector(Context context) {
		// The application context keeps the root from holding an activity. The given context is
		// used only when that is null.
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Compared by identity, so only a different context object rebuilds the root.
		if (mRootInjector == null || mRootInjector.getInstance(Context.class) != appContext) {
			mRootInjector = Guice.createInjector(new AbstractModule() {
				@Override
				protected void configure() {
					bind(Context.class).toInstance(appContext);
				}
			});
		}
		// Each call gets a new child, so bindings made on one child are not seen by another.
		return mRootInjector.createChildInjector();
	}

	public static Injector getRootInjector() {
		// null until createInjector has run once.
		return mRootInjector;
	}
}
