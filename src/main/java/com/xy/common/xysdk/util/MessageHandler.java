/*
 * Singleton Handler that forwards every message to one listener. It is created on the first
 * getInstance call, and the no-argument Handler constructor binds it to that thread's Looper.
 */
package com.xy.common.xysdk.util;

import android.os.Handler;
import android.os.Message;

public class MessageHandler extends Handler {
	private MessageListener listener;
	private MessageHandler() {}

	private static class SingletonHolder{
		private static final MessageHandler instance=new MessageHandler();
	}

	public static MessageHandler getInstance(){
		return SingletonHolder.instance;
	}

	@Override
	public void handleMessage(Message msg) {
		listener.onMessage(msg);
	}

	/**
	 * Only one listener is kept; each call replaces the previous one.
	 */
	public void setListener(MessageListener listener) {
		this.listener = listener;
	}

	public interface MessageListener{
		void onMessage(Message msg);
	}
}
