/*
 * Static UI helpers: a null-or-empty string test, long and short toasts, snackbars recoloured red
 * for warnings or blue for success with enlarged text, and snackbars that carry an action button.
 * Three int constants give the distinct codes 100 to 102.
 */
package com.example.test03;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class CHelp {

    public final static int SEND_CMD=100;
    public final static int ASK_AXI=101;
    public final static int PATH_SEL=102;


    /**
     * Returns true for null or a zero-length string; a string of spaces is not empty and returns
     * false.
     */
    public static boolean isStringNullOrEmpty(String t){
        if(t==null) { return true;}
        if(t.isEmpty()) return true;
        return false;
    }
    public static void showMsgLong(Context cxt, String msg){
        Toast.makeText(cxt,msg,Toast.LENGTH_LONG).show();
    }
    public static void showMsgShort(Context cxt, String msg){
        Toast.makeText(cxt,msg,Toast.LENGTH_SHORT).show();
    }
    public static void showWarnMsg(View view, String content){
        Snackbar mSnackbar = Snackbar.make(view, content, Snackbar.LENGTH_LONG);
        View v=mSnackbar.getView();
        if(v!=null){
            v.setBackgroundColor(Color.RED);
            // This is the snackbar's message view, found by the design library's id; setting the
            // size in sp makes it follow the user's font scale.
            TextView tv= v.findViewById(R.id.snackbar_text);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        }
        mSnackbar.show();
    }
    public static void showOkMsg(View view, String content){
        Snackbar mSnackbar = Snackbar.make(view, content, Snackbar.LENGTH_LONG);
        View v=mSnackbar.getView();
        if(v!=null){
            v.setBackgroundColor(Color.BLUE);
            TextView tv= v.findViewById(R.id.snackbar_text);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        }
        mSnackbar.show();
    }
    /**
     * The action's click handler is empty, so tapping it only dismisses the snackbar; the Short
     * variant differs only in duration.
     */
    public static void showTopMsgActionLong(View ui,String content,String action){
        Snackbar snackbar = Snackbar.make(ui,content,Snackbar.LENGTH_LONG)
                .setAction(action, v -> {
                });
        snackbar.show();
    }

    public static void showTopMsgActionShort(View ui,String content,String action){
        Snackbar snackbar = Snackbar.make(ui,content,Snackbar.LENGTH_SHORT)
                .setAction(action, v -> {
                });
        snackbar.show();
    }
}
