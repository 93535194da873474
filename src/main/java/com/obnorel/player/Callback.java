package com.obnorel.player;

/**
 * Listener the player reports chat text, automatic view actions and incoming video-call invites
 * to.
 */
public interface Callback {

	/**
	 * 聊天字符串
	 * 
	 * @param type
	 *            谁属于谁发出的，设备或者app，设备端发出发该设备端聊天框中，apk聊天发到apk端
	 * @param msg
	 */
	public void receiveMsg(int type, String msg);

	/**
	 * view在一次登录中是自动操作
	 */
	public void receive();

	/**
	 * 接受邀请视频通话
	 * @param friend
	 * 		 好友帐号
	 * @param inviteId
	 * 		 邀请id     
	 */
	public void receiveInvite(String friend, long inviteId);
}
