/*
 * Receives login and attribution results from the SDK and hands each one to a listener registered
 * from OpenSDKUnityHelper, in whichever order the two arrive. If a result comes before its
 * listener, the result is stored in fields and replayed when the listener is set. If the listener
 * comes first, the listener is stored and called when the result arrives. One shared instance,
 * obtained through getInstance, holds this state.
 */
package com.unity3d.player.utils;

import com.alibaba.fastjson.JSON;
import com.telredex.appflyer.AppFlyerDataBeans;
import com.telredex.positive_sdk.core.SeaHorseSdk;
import com.telredex.positive_sdk.core.listener.SeaHorseListenerImp;
import com.telredex.positive_sdk.module.login.seahorse.listener.SeaHorseUser;

public class OpenSDKListener extends SeaHorseListenerImp {

    private static volatile OpenSDKListener instance = null;

    private SeaHorseUser seaHorseUser;
    private boolean hasLogin;
    private boolean loginSuccess;
    private LoginListener loginListener;

    private String buyChannelData;
    private boolean hasGetBuyChannel;
    private boolean originData;
    private BuyChannelListener buyChannelListener;


    /**
     * This is double-checked locking. Because instance is volatile, a thread that skips the lock
     * still sees a fully constructed object.
     */
    public static OpenSDKListener getInstance() {
        if (instance == null) {
            synchronized (OpenSDKListener.class) {
                if (instance == null) {
                    instance = new OpenSDKListener();
                }
            }
        }
        return instance;
    }

    @Override
    public void seaHorseLoginResult(boolean success, SeaHorseUser user) {
        if(loginListener != null){
            loginListener.onLoginListener(success, JSON.toJSONString(user),user.getLoginFailMsg());
        }else{
            this.hasLogin = true;
            this.loginSuccess = success;
            this.seaHorseUser = user;
        }
    }

    public void setLoginListener(LoginListener loginListener){
        // A stored result is replayed at once and the listener is not kept, so any later login
        // result is stored again rather than delivered to this listener.
        if(this.hasLogin){
            loginListener.onLoginListener(loginSuccess, JSON.toJSONString(this.seaHorseUser),this.seaHorseUser.getLoginFailMsg());
        }else{
            this.loginListener = loginListener;
        }
    }

    /**
     * @param originData 是否只返回AF的原始归因
     */
    public void setBuyChannelUpdate(boolean originData, BuyChannelListener buyChannelListener){
        if(this.hasGetBuyChannel){
            // originData picks the source. With true, SeaHorseSdk is asked for its attribution
            // JSON at this moment. With false, the serialized beans saved by onBuyChannelUpdate
            // are replayed.
            if(originData){
                buyChannelListener.onBuyChannelListener(SeaHorseSdk.getAfJsonData());
            }else{
                buyChannelListener.onBuyChannelListener(this.buyChannelData);
            }
        }else{
            this.buyChannelListener = buyChannelListener;
            this.originData = originData;
        }
    }

    @Override
    public void onBuyChannelUpdate(AppFlyerDataBeans appFlyerDataBeans) {
        if(this.buyChannelListener != null){
            // originData here is the flag saved when the listener was registered; when it is true,
            // the beans passed in are ignored.
            if(originData){
                this.buyChannelListener.onBuyChannelListener(SeaHorseSdk.getAfJsonData());
            }else{
                this.buyChannelListener.onBuyChannelListener(JSON.toJSONString(appFlyerDataBeans));
            }
        }else{
            this.hasGetBuyChannel = true;
            this.buyChannelData = JSON.toJSONString(appFlyerDataBeans);
        }
    }

    public interface LoginListener {
        void onLoginListener(boolean success, String userData, String errorMsg);
    }
    public interface BuyChannelListener{
        void onBuyChannelListener(String data);
    }
}
