/*
 * Translates socket callbacks into state-machine updates: a successful connection sets the
 * connected state, and each error code becomes a disconnected state with a reason constant.
 */
package com.cmcc.aoe.socket;

import android.content.Context;

import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.setting.EventListener;
import com.cmcc.aoe.setting.SocketState;

public class SocketEventHandler implements SocketEventListener {
	private final String tag = "AoeSocketEventHandler" ;
	/**
	 * The context argument is not stored; the handler keeps no state of its own and writes only to
	 * AoeGlobals.stateMachine.
	 */
	public SocketEventHandler(Context context) {	
	}

	@Override
	public void onConnected() {
		AoeGlobals.stateMachine.setSocketState(SocketState.AOE_SOCK_CONNECTED);
	}

	@Override
	public void onError(int errorCode) {	
		// Codes are grouped by range: 0 alone, 1 for illegal arguments, 2 to 6 for connect
		// failures, 16 to 19 for writes, 32 to 35 for reads, and 48 and 49 for a closed socket;
		// anything else, such as 7 or 20, is reported as unknown.
		switch(errorCode){
			case 0:
				AoeGlobals.stateMachine.setSocketStateWithReason(SocketState.AOE_SOCK_DISCONNECTED, EventListener.AOE_SOCK_CONNECT_MUCH);
				break;
			case 2:
			case 3:
			case 4:
			case 5: 
			case 6:
				AoeGlobals.stateMachine.setSocketStateWithReason(SocketState.AOE_SOCK_DISCONNECTED, EventListener.AOE_SOCK_CONNECT_EXCEPTION);			
				break;
			case 1:
				AoeGlobals.stateMachine.setSocketStateWithReason(SocketState.AOE_SOCK_DISCONNECTED, EventListener.AOE_SOCK_CONNECT_ILLEGALARG_EXCEPTION);		
				break;
			case 16:	
			case 17:
			case 18:
			case 19:
				AoeGlobals.stateMachine.setSocketStateWithReason(SocketState.AOE_SOCK_DISCONNECTED, EventListener.AOE_SOCK_WRITE_EXCEPTION);	
				break;
			case 48:
			case 49:
				AoeGlobals.stateMachine.setSocketStateWithReason(SocketState.AOE_SOCK_DISCONNECTED, EventListener.AOE_SOCK_CLOSED_EXCEPTION);
				break;
			case 32:
			case 33:
			case 34:
			case 35:
				AoeGlobals.stateMachine.setSocketStateWithReason(SocketState.AOE_SOCK_DISCONNECTED, EventListener.AOE_SOCK_READ_EXCEPTION);
				break;
			default :
				AoeGlobals.stateMachine.setSocketStateWithReason(SocketState.AOE_SOCK_DISCONNECTED, EventListener.AOE_SOCK_UNKNOWN);
		}
	}

}
