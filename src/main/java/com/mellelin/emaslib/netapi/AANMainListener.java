package com.mellelin.emaslib.netapi;

import java.util.List;

/**
 * Callbacks from AANMain. The implementations rename some parameters, but Java binds arguments by
 * position only, so the order declared here is what counts.
 */
public interface AANMainListener {

    /**
     * This is the answer to beforeCommandSend, telling whether a command may go out now, later, or
     * not at all.
     */
    enum BeforeCommandSendResponse{
        ALLOWED,    // Command can be sent
        PENDED,     // Command is pended
        IGNORED,    // Command sending should be aborted
    }

    /**
     * This is asked before a command for the given target id is sent. Both implementations in this
     * package pass the question on to the application's listener and return its answer unchanged.
     */
    BeforeCommandSendResponse beforeCommandSend(int targetId);

    /**
     * 接続成功時に呼び出されます。
	 * 
	 * このメソッドが呼び出された後から、コマンド送信が可能となります。
     */
	void connected();

    /**
     * 切断時に呼び出されます。
     */
	void disconnected();

    /**
     * エラー発生時に呼び出されます。
     */
	void errorInfo(int funcId, String comment, int errorCode, String errorDescription);

    /**
     * 成功時に呼び出されます。
     */
	void successInfo(int funcId, String comment);

    /**
     * pingコマンドに対するレスポンスです。
     */
	void pingReply(String comment);

    /**
     * MACアドレス通知のレスポンスです。
     * @param macAddress macAddress
     */
	void MACAddressInfo(String macAddress);

	/**
	 * 画面遷移状態が通知されます。
     * @param viewState viewState
     * @param viewList viewList
     */
	void viewStateInfo(int viewState, int viewList);

    /**
     * 再生トランスポート操作の実行可否を受け取ります。
     */
	void validTransportControlsInfo(AANValidTransportControls validTransportControls);


    /**
     * 現在の音量レベルを受け取ります。
     */
	void volumeInfo(int volume);

    /**
     * mute状態を受け取ります
     * @param isMuted isMuted
     */
	void muteInfo(boolean isMuted);

    /**
     * メッセージを受け取ります。
     */
	void messageInfo(String messageInfoGroup, String message, List<AANInfoSingleRow> rowList);

    /**
     * BridgeBoardのバージョン番号を受け取ります。
     */
	void bridgeCoAppVersionsInfo(String bslVersion, String appVersion, String cneVersion);

    /**
     * ネットワーク接続状況を受け取ります。
     */
	void networkConnectionStatusInfo(AANNetworkConnectionStatus networkConnectionStatus);

    /**
     * デバッグモジュール設定値を受け取ります。
     */
	void debugInfo(String module, int level, String text);

    /**
     * デバッグモジュールリストを受け取ります。
     */
	void debugModuleListInfo(List<AANDebugModuleInfo> moduleInfoList);

    /**
     * トンネルコマンド（ホストアプリから）を受け取ります。
     */
	void tunnelFromHost(byte[] data);

    /**
     * プレイタイム情報を受け取ります。
     * @param playtime playtime
     */
	void playtimeInfo(int playtime);

    /**
     * AANMainListenerBridge copies the list id and total count into AANMain before forwarding
     * this.
     */
    void activeListInfo(AANActiveListInfo activeListInfo);

    /**
     * クエリーコマンドに対する、rowInfoを受け取ります。
     * @param rowList rowList
     */
	void rowsInfo(List<AANInfoSingleRow> rowList);

    /**
     * 検索状況をうけとります。
     * @param numTotal numTotal
     * @param numSearch numSearch
     */
	void searchInfo(int numTotal, int numSearch);

    /**
     * 再生情報を受け取ります
     * @param playInfo playInfo
     */
	void playInfo(AANPlayInfo playInfo);

    /**
     * 再生状態を受け取ります
     * @param state state
     * @param isVisible isVisible
     */
	void playStateInfo(int state, boolean isVisible);

    /**
     * リピート状態を受け取ります
     * @param mode mode
     */
	void repeatInfo(int mode);

    /**
     * ランダム状態を受け取ります
     */
	void randomInfo(int mode);

    /**
     * お気に入り状態を受け取ります。
     * @param favItemCount お気に入り個数
     */
	void favouritesStatusInfo(int favItemCount, int asyncFavListCount, int numMax);

    /**
     * 非同期リストRowsInfo。
     * @param rowList rowList
     */
	void asyncFavRowsInfo(List<AANInfoSingleRow> rowList);

    /**
     * お気に入り追加に対する応答を受け取ります。
     * @param status status
     */
	void addListItemToFavouritesReply(int status, boolean isInternetRadio, boolean isPandora, boolean isLastFmTuneIn);

    /**
     * APIバージョン情報を受け取ります。
     */
	void APIVersionInfo(String version, String requiredVersion);

    /**
     * numRenderers is passed through together with the list, as received.
     */
    void upnpMediaRendererListInfo(int numRenderers, List<AANUPnPMediaRenderer> upnpMediaRendererInfoList);

    void upnpMediaRendererListChanged(boolean isMediaRendererUnavailable);

    /**
     * Carries a form together with its buttons and input items. The lists are passed through as
     * received.
     */
    void formInfo(String title, int formType, String description, String closeString, List<AANFormButtonInfo> buttons, List<AANFormItemInfo> fieldItems);
}
