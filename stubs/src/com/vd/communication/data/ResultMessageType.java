/* Stand-in for the Virtual Developer server API (com.vd.communication): data as the Cloud Connector receives it. */
package com.vd.communication.data;

/** What a server call used (bytes in and out, nanoseconds) and how many messages it left. */
public class ResultMessageType {

	private long in, out, time, cpu, user;
	private int info, warning, error;

	public void setUsage(long in, long out, long time, long cpu, long user) {
		this.in = in;
		this.out = out;
		this.time = time;
		this.cpu = cpu;
		this.user = user;
	}

	public void setMessageCounts(int info, int warning, int error) {
		this.info = info;
		this.warning = warning;
		this.error = error;
	}

	public long getIn() {
		return this.in;
	}

	public long getOut() {
		return this.out;
	}

	public long getTime() {
		return this.time;
	}

	public long getCpu() {
		return this.cpu;
	}

	public long getUser() {
		return this.user;
	}

	public int getInfo() {
		return this.info;
	}

	public int getWarning() {
		return this.warning;
	}

	public int getError() {
		return this.error;
	}
}
