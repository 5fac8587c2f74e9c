package com.obnolio.xiaoxuntong.manager;

import java.util.concurrent.ExecutorService;

/**
 * The background executor of the camera player, shut down when the player screen is left.
 */
public class ExecutorHolder {
    public static ExecutorService executor;
}
