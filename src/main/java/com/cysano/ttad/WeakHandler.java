package com.cysano.ttad;

import android.os.Message;

public class WeakHandler {

    /**
     * The receiver of the messages a WeakHandler hands on.
     */
    public interface IHandler {
        void handleMsg(Message msg);
    }
}
