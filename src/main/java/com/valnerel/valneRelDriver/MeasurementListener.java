/*
 * Callbacks through which the connection manager delivers decoded device frames and connection
 * events, each invoked from the manager's Handlers.
 */
package com.valnerel.valneRelDriver;

import java.util.ArrayList;

public interface MeasurementListener {

	void onLevel(int val);

	void onFloatValue(float val);

	void onRecordValue(int value, int mode);

	void onMeasurement(Measurement m);

	void onStatus(String status);

	void onRecords(ArrayList<HistoryRecord> list);

	void onConnectFailed(String e);

	void onNoLightFound(String e);

	void onDisconnected(String e);
}
