/*
 * Callbacks for scan results and connection events, delivered through the connection manager's
 * Handlers.
 */
package com.valnerel.valneRelDriver;

import java.util.ArrayList;

public interface ScanListener {

	void onScanResults(ArrayList<ScannedDevice> devices);

	void onStatus(String status);

	void onConnectFailed(String e);

	void onDisconnected(String e);
}
