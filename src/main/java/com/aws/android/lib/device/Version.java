/*
 * Parses a dotted version string into major, minor, build and revision numbers and decides whether
 * another version is newer. The constructor splits its input with the static split helper and
 * parses the parts; hasNewer then compares the parsed fields of both instances.
 */
package com.aws.android.lib.device;

public class Version {

	private int major = 0;
	private int minor = 0;
	private int build = 0;
	private int revision = 0;
	private String version = "";
	private String downloadURL = "";

	public Version() {

	}

	public Version(String versionIn) {

		this();

		if (versionIn != null) {
			version = versionIn;
			String[] versionNumbers = split(versionIn, '.');

			// Fewer than three parts leaves major, minor and build at 0, so "4.2" parses to 0.0.0;
			// a non-numeric part stops parsing there, so "3.x.1" sets major only.
			if (versionNumbers.length >= 3) {
				try {
					major = Integer.parseInt(versionNumbers[0]);
					minor = Integer.parseInt(versionNumbers[1]);
					build = Integer.parseInt(versionNumbers[2]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			if (versionNumbers.length == 4) {
				// A non-numeric fourth part leaves revision at 0.
				try {
					revision = Integer.parseInt(versionNumbers[3]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean hasNewer(Version versionIn) {

		boolean ret = false;
		String verionInStr = versionIn.getVersionStr();

		// An empty string on the other version means it is never reported as newer.
		if (verionInStr.length() == 0) {
			return ret;
		}

		String[] versionSplit = split(version, '.');

		if (versionSplit.length >= 3) {
			// For example, from 2.5.0, version 3.0.0 is newer by major, 2.6.0 by minor and 2.5.1
			// by build.
			if (versionIn.getMajor() > this.getMajor()) {
				ret = true;
			} else if ((versionIn.getMinor() > this.getMinor())
					&& (versionIn.getMajor() >= this.getMajor())) {
				ret = true;
			} else if ((versionIn.getBuild() > this.getBuild())
					&& (versionIn.getMajor() == this.getMajor())
					&& (versionIn.getMinor() == this.getMinor())) {
				ret = true;
			} else if (versionSplit.length == 4) {
				if ((versionIn.getRevision() > this.getRevision())
						&& (versionIn.getMajor() == this.getMajor())
						&& (versionIn.getMinor() == this.getMinor())
						&& (versionIn.getBuild() == this.getBuild())) {
					ret = true;
				}
			}
		}
		return ret;
	}

	public String getVersionStr() {
		return version;
	}

	public String getVersionLabel() {
		String ver = new String(major + "." + minor + "." + build);
		return ver;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getBuild() {
		return build;
	}

	public String getVersion() {
		return version;
	}

	public int getRevision() {
		return revision;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	/**
	 * Returns trimmed tokens, one more than the delimiter count, so "1. 2 .3" gives "1", "2", "3"
	 * and "1..2" gives an empty middle token; null input returns null.
	 */
	public static String[] split(String s, char delim) {

		if (s == null) {
			return null;

		} else {

			int count = 0;
			char c[] = null;
			c = s.toCharArray();

			for (int i = 0; i < c.length; i++) {
				if (c[i] == delim) {
					count++;
				}
			}
			if (count > 0) {
				int l = 0;
				int u = s.indexOf(delim);

				String results[] = new String[count + 1];

				for (int j = 0; (u >= 0); j++) {
					results[j] = s.substring(l, u).trim();
					l = u + 1;
					u = s.indexOf(delim, l);
				}
				// copy trailing token
				results[count] = s.substring(l, s.length()).trim();
				return results;
			} else {
				return new String[] { s };
			}
		}
	}
}
