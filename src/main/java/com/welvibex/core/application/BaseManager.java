package com.welvibex.core.application;

import android.app.Application;
import android.content.res.Resources;
import android.os.Handler;

/**
 * 主要用于监听{@link Application 应用程序}的上下文对象，以及给{@link BaseApplication}提供各个模块的生命周期事件响应
 */
public abstract class BaseManager {

	/**
	 * These are set by BaseApplication just before onCreate and stay null until then.
	 */
	Handler handler;

	Application application;

	/**
	 * 返回一个处理器{@link Handler}
	 * @return {@link Handler}
	 */
	public final Handler getHandler() {
		return handler;
	}

	/**
	 * 返回{@link Application}
	 * @return {@link Application}
	 */
	public final Application getApplication() {
		return application;
	}

	/**
	 * 返回{@link Resources}
	 * @return {@link Resources}
	 */
	public final Resources getResources() {
		// Throws NullPointerException if called before BaseApplication has set application.
		return application.getResources();
	}

	/**
	 * 在{@link Application#onCreate()}中被调用，由{@link BaseApplication}执行
	 * @param application 获得的{@link Application}
	 */
	protected void onCreate(Application application) {
		// Do nothing.
	}

	/**
	 * 在所有管理器的{@link #onCreate(Application)}之后被调用，由{@link BaseApplication}执行
	 * @param application 传入的{@link Application}
	 */
	protected void onPostCreate(Application application) {
		// Do nothing.
	}

}
