/*
 * Runs countdowns on TextViews, used for the SMS-code button and a delayed skip label, and cuts a
 * fixed-length code out of a message. Each countdown loops on an io thread, emits one value per
 * second, and updates the view on the main thread. All countdowns share the static going and
 * running fields. stopcountDown clears going only while a countdown is running; each loop that
 * sees this exits and emits -1. Each countdown that ends decrements running and sets going back to
 * true.
 */
package com.lib.common.utils;

import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.galvito.app_baselib.utils.ContextHolder;
import com.lib.common.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 获取验证码的工具类
 */

public class GetSMSCodeUtil {

    /**
     * Shared stop flag, read by every countdown loop before each tick.
     */
    private static boolean going = true;
    /**
     * Counts countdowns started but not yet ended. Every change to it happens under the class
     * lock.
     */
    private static int running = 0;
    /**
     * Does nothing when no countdown is running, so a stop request made earlier cannot end a
     * countdown that starts later.
     */
    public static void stopcountDown(){
        synchronized (GetSMSCodeUtil.class) {
            if (running > 0) {
                going = false;
            }
        }
    }

    /**
     * state 1 shows remaining time as "Ns" and state 2 as "( N )". Any other state, or a view that
     * is not a TextView, does nothing.
     */
    public static void countDownTimer(final View v, final int state) {
        if (v instanceof TextView){
            if (state == 1){
                countdownForTextView((TextView)v);
            }else if (state == 2){
                countdownForTextView2((TextView)v);
            }

        }
    }

    /**
     * Returns the codeLength characters that follow a prefix of the same length as subStringbegin;
     * the prefix text itself is never compared. Body "Code:123456", prefix "Code:" and length 6
     * give "123456". A body that is too short, or null input, throws inside the try and returns
     * "".
     */
    public static String getCodeFromeSMS(String smsbody,String subStringbegin,int codeLength) {
        String codeStr="";

        try {
            codeStr =smsbody.substring(subStringbegin.length(),subStringbegin.length()+codeLength);
            return codeStr;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
    /**
     * 发送获取验证码等待秒数
     * @param tv TextView
     *
     */
    private static void countdownForTextView(final TextView tv) {
        // running is counted before subscribing, so a stopcountDown call made right after this one
        // takes effect.
        synchronized (GetSMSCodeUtil.class) { running++; }
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // The loop sleeps before each emission. The first value, 60, arrives after one
                // second, and 0 arrives after 61 seconds. going is checked before each step.
                for (int i = 60; i >= 0 && going; i--) {
                    try {
                        Thread.sleep(1000);
                        emitter.onNext(i);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // -1 marks a stopped countdown, separate from 0, which marks one that ran to the
                // end.
                if (!going) {
                    emitter.onNext(-1);
                }
                synchronized (GetSMSCodeUtil.class) {
                    running--;
                    going = true;
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // The button becomes clickable again only at 0 or -1, so a new code cannot
                        // be requested while the count runs.
                        tv.setClickable(integer <= 0);
                        if (integer > 0) {
                            String strTime = integer.toString() + "s";
                            SpannableString span = new SpannableString(strTime);
                            strTime.length();
                            tv.setText(span);
                        } else if(integer == -1){
                            // Stopped: the label goes back to get_sms_code_txt.
                            tv.setText(ContextHolder.getContext().getString(R.string.get_sms_code_txt));
                        }
                        else {
                            // Ran to the end: the label shows sms_countdown_again.
                            tv.setText(ContextHolder.getContext().getString(R.string.sms_countdown_again));
                        }
                    }
                });

    }
    /**
     * Timing and stop handling are the same as the one-argument countdownForTextView; only the
     * text differs, so 42 shows as "( 42 )".
     */
    private static void countdownForTextView2(final TextView tv) {
        synchronized (GetSMSCodeUtil.class) { running++; }
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                for (int i = 60; i >= 0 && going; i--) {
                    try {
                        Thread.sleep(1000);
                        emitter.onNext(i);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!going) {
                    emitter.onNext(-1);
                }
                synchronized (GetSMSCodeUtil.class) {
                    running--;
                    going = true;
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        tv.setClickable(integer <= 0);
                        if (integer > 0) {
                            String strTime = "( "+integer.toString()+" )";
                            tv.setText(strTime);
                        } else if(integer == -1){
                            tv.setText(ContextHolder.getContext().getString(R.string.get_sms_code_txt));
                        }
                        else {
                            tv.setText(ContextHolder.getContext().getString(R.string.sms_countdown_again));
                        }
                    }
                });

    }
    /**
     * 延时跳转功能
     * @param tv
     * @param during
     */
    public static void countdownForTextView(final TextView tv, final int during) {
        // Keeps the current label so each tick adds the remaining seconds to it. With label "Skip"
        // and during 5, "Skip 5s" shows at once and again after one second, then counts down to
        // "Skip 1s". The skip_ads text replaces it after during + 1 seconds.
        final String text = tv.getText().toString();
        tv.setText(text + " " + during + "s");
        synchronized (GetSMSCodeUtil.class) { running++; }
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                for (int i = during; i >= 0 && going; i--) {
                    try {
                        Thread.sleep(1000);
                        emitter.onNext(i);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!going) {
                    emitter.onNext(-1);
                }
                synchronized (GetSMSCodeUtil.class) {
                    running--;
                    going = true;
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Both 0 and -1 show skip_ads, so a stopped countdown and one that ran to
                        // the end look the same. Clickability is never changed here.
                        if (integer > 0) {
                            String strTime = integer.toString() + "s";
                            tv.setText(text + " " + strTime);
                        } else {
                            tv.setText(ContextHolder.getContext().getString(R.string.skip_ads));
                        }
                    }
                });
    }

}
