package com.synolor.gegw.aoi.protocol;

/**
 * AOP methods; getNumber() is the number the message processors switch on.
 */
public enum AoiMethod {
	REG(1), ACT(2), QNUM(3), QSP(14), QAOG(15), NOTI(4), POST(5), STAT(6), INFO(7), BYE(8),
	PSTA(9), RSP(10), ACK(11), PASS(12), NRSP(16), IRSP(17), PRSP(18), LOG(13), UNKNOWN(0);

	private final int number;

	AoiMethod(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}
}
