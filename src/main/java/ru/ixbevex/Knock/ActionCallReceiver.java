/*
 * Turns call-control broadcasts into activity launches. An answer or reject request, named either
 * by the intent action or by the ru.ixbevex.Knock.actionCall extra, starts CallActivity with
 * extras telling it what to do, while an end request reaches only an empty handler.
 */
package ru.ixbevex.Knock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import ru.ixbevex.MyKnock;

public class ActionCallReceiver extends BroadcastReceiver {
    public interface OnActionReceivedListener {
        public void onActionReceived (String action, String message);
    }
    final String LOG_TAG = "MyLogs [ActionCallReceiver]";
    private OnActionReceivedListener listener = null;
    CallServiceForeground mCallServiceNotify;
    ServiceConnection mConnectionNotify;

    public ActionCallReceiver() {
    }

    /**
     * context must implement OnActionReceivedListener, or the cast throws ClassCastException.
     */
    public void setOnActionReceivedListener(Context context) {
        listener = (OnActionReceivedListener) context;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // The three checks are separate ifs, so an intent that matches several names runs each
        // matching handler in order.
        if ("AnswerCall".equals(intent.getStringExtra("ru.ixbevex.Knock.actionCall")) | "AnswerCall".equals(intent.getAction()) ){
            CallAnswerInit();
            Log.d(LOG_TAG, "[onReceive] AnswerCall ");
        }
        if ("RejectCall".equals(intent.getStringExtra("ru.ixbevex.Knock.actionCall")) | "RejectCall".equals(intent.getAction()) ){
            CallRejectInit();
            Log.d(LOG_TAG, "[onReceive] RejectCall ");
        }
        if ("EndCall".equals(intent.getStringExtra("ru.ixbevex.Knock.actionCall")) | "EndCall".equals(intent.getAction()) ){
            CallEndInit();
            Log.d(LOG_TAG, "[onReceive] EndCall ");
        }
    }

    private void CallRejectInit() {
        Intent callNew = new Intent(MyKnock.getAppContext(), CallActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from the application
        // context rather than from an activity.
        callNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callNew.putExtra("intenCall","FinishCall");
        MyKnock.getAppContext().startActivity(callNew);

    }
    private void CallEndInit() {

    }

    private void CallAnswerInit(){
        Intent callNew = new Intent(MyKnock.getAppContext(), CallActivity.class);
        // SINGLE_TOP together with CLEAR_TOP reuses a running CallActivity, which gets the answer
        // extras through onNewIntent instead of a new instance being stacked.
        callNew.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        callNew.putExtra("intenCall","AnswerCall");
        callNew.putExtra("intenRecv","AnswerCall");
        MyKnock.getAppContext().startActivity(callNew);

    }
}
