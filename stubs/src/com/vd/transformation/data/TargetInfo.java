/* Stand-in for com.vd.transformation.data.TargetInfo of the Virtual Developer server API: what the server says of one target. */
package com.vd.transformation.data;

import javax.xml.datatype.XMLGregorianCalendar;

public class TargetInfo {

	private final XMLGregorianCalendar start;
	private final Integer developerAreaCount;
	private final Integer developerAreaModified;
	private final boolean oneOff;
	private final long length;
	private final long checksum;

	/**
	 * @param start when the target was generated
	 * @param developerAreaCount how many developer areas the target has
	 * @param developerAreaModified how many of them hold the user's own content
	 * @param oneOff if the target is written once only
	 * @param length the length of the generated content in bytes
	 * @param checksum the CRC-32 of the generated content
	 */
	public TargetInfo(XMLGregorianCalendar start, int developerAreaCount, int developerAreaModified, boolean oneOff, long length, long checksum) {
		this.start = start;
		this.developerAreaCount = developerAreaCount;
		this.developerAreaModified = developerAreaModified;
		this.oneOff = oneOff;
		this.length = length;
		this.checksum = checksum;
	}

	public XMLGregorianCalendar getStart() {
		return this.start;
	}

	public Integer getDeveloperAreaCount() {
		return this.developerAreaCount;
	}

	public Integer getDeveloperAreaModified() {
		return this.developerAreaModified;
	}

	public boolean isOneOff() {
		return this.oneOff;
	}

	public long getLength() {
		return this.length;
	}

	public long getChecksum() {
		return this.checksum;
	}
}
