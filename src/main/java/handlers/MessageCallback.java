package handlers;

import android.os.Handler;
import android.os.Message;

import recycling.Recyclable;

/**
 * Handler callback; for message 1 (what equals kind) it recycles the Recyclable the message
 * carries.
 */
public final class MessageCallback implements Handler.Callback {
    public final int kind;

    public MessageCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what != kind) {
            return false;
        }
        ((Recyclable) message.obj).recycle();
        return true;
    }
}
