/*
 * Only holds the ChannelState enum: a channel is Online, Offline or Upgrade.
 */
package com.obnolio.xiaoxuntong.util;

public class ChannelInfo {
    public enum ChannelState {
        Online, Offline, Upgrade
    }
}
