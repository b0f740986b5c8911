/*
 * Reads an H.264 stream from inputStream on its own thread and splits it into NAL units for the
 * RtmpPublisher. Parameter sets go to openVideo, and all other units go to sendVideo with the
 * publisher's current time offset as their timestamp. In mode 0 each unit has a 4-byte big-endian
 * length prefix; otherwise each starts with 00 00 00 01 followed by header bytes. When a header
 * looks corrupt, resync scans forward byte by byte. start launches the thread, and stop ends it by
 * closing the stream so that a blocked read fails.
 */
package com.le.share.streaming.rtmp;

import com.le.utils.log.LogUtil;

import java.io.IOException;

public final class H264Packetizer extends PacketizerBase implements
		Runnable {
	private Thread thread = null;
	/**
	 * Shared by run and resync, so the length that resync finds is the one run then reads.
	 */
	private int nalSize = 0;
	private long timestampOffset = 0;
	private long lastNanoTime = 0;
	private MediaSink clock = new MediaSink();
	/**
	 * Grown only when a unit is larger than it and otherwise reused, so bytes past nalSize are
	 * left over from earlier units.
	 */
	private byte[] nalBuffer;
	private byte[] spsBuffer = null;
	private byte[] ppsBuffer = null;
	
	private byte[] configPacket = null;

	private byte[] headerBuffer = new byte[8];
	private int sequence = 0;

	private final boolean dumpEnabled = false;
	private final String dumpPath = "/sdcard/dump.264";

	private RtmpPublisher publisher;

	public H264Packetizer(RtmpPublisher publisher) {
		this.publisher = publisher;
	}

	/**
	 * Reads nBytes bytes from the InputStream and store it in the byte array
	 * buffer
	 */
	private int readFully(byte[] buffer, int nBytes)
			throws IOException {
		int sum = 0, len = 0;
		// read may return fewer bytes than requested, so the loop continues until all nBytes have
		// arrived; an nBytes of 0 returns 0 at once.
		while (sum < nBytes) {
			if ((len = inputStream.read(buffer, sum + 0, nBytes - sum)) < 0) {
				throw new IOException("End of stream");
			} else {
				sum += len;
			}
		}
		return sum;
	}

	/**
	 * Skips the stream byte by byte until something that looks like the
	 * beginning of a NAL unit is found. The message is logged again only when
	 * it changes.
	 */
	private void resync() throws IOException {
		String msg = "Packetizer out of sync ! Let's try to fix that...(NAL length: "
				+ nalSize + ")";

		while (true) {
			LogUtil.error("H264Packetizer", msg);

			while (true) {
				// Slides a 5-byte window: the newest byte must be a NAL header of type 1 or 5, and
				// the four bytes before it are taken as the unit's length.
				if (mode == 0) {
					headerBuffer[0] = headerBuffer[1];
					headerBuffer[1] = headerBuffer[2];
					headerBuffer[2] = headerBuffer[3];
					headerBuffer[3] = headerBuffer[4];
					int next = inputStream.read();
					if (next < 0) {
						throw new IOException("End of stream");
					}
					headerBuffer[4] = (byte) next;
					int type = headerBuffer[4] & 0x1F;
					if (type != 5 && type != 1) {
						continue;
					}
					nalSize = (headerBuffer[3] & 0xFF)
							| ((headerBuffer[2] & 0xFF) << 8)
							| ((headerBuffer[1] & 0xFF) << 16)
							| ((headerBuffer[0] & 0xFF) << 24);
					// A length of 0 or of all 0xFF bytes restarts the outer loop with a new log
					// message; any other length outside 1..99999 just continues the scan.
					if (nalSize <= 0 || nalSize >= 100000) {
						if (nalSize == 0) {
							msg = "NAL unit with NULL size found...";
							break;
						}
						if (headerBuffer[3] == (byte) 0xFF
								&& headerBuffer[2] == (byte) 0xFF
								&& headerBuffer[1] == (byte) 0xFF
								&& headerBuffer[0] == (byte) 0xFF) {
							msg = "NAL unit with 0xFFFFFFFF size found...";
							break;
						}
						continue;
					}
					lastNanoTime = System.nanoTime();
				} else {
					headerBuffer[0] = headerBuffer[1];
					headerBuffer[1] = headerBuffer[2];
					headerBuffer[2] = headerBuffer[3];
					int next = inputStream.read();
					if (next < 0) {
						throw new IOException("End of stream");
					}
					headerBuffer[3] = (byte) next;
					if (headerBuffer[0] != 0x00 || headerBuffer[1] != 0x00
							|| headerBuffer[2] != 0x00 || headerBuffer[3] != 0x01) {
						continue;
					}
				}

				LogUtil.error("H264Packetizer", "A NAL unit may have been found in the bit stream !");
				return;
			}
		}
	}

	@Override
	public final void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
		timestampOffset = 0;
		publisher.setTimeOffset(0);
		// In mode 0, setSpsPps must already have been given non-null buffers, because their
		// lengths are read here.
		if (mode == 0) {
			publisher.openVideo(spsBuffer, spsBuffer.length,
					ppsBuffer, ppsBuffer.length);
		}

	}

	/**
	 * Builds the config packet: 0x18, then the SPS and the PPS, each preceded
	 * by its 2-byte length.
	 */
	public final void setSpsPps(byte[] ppsBuffer, byte[] spsBuffer) {
		this.ppsBuffer = ppsBuffer;
		this.spsBuffer = spsBuffer;

		if ((ppsBuffer != null) && (spsBuffer != null)) {
			// Example: a 10-byte SPS and a 4-byte PPS give a 19-byte packet laid out as 0x18, then
			// 00 0A, then the SPS at 3..12, then 00 04 at 13..14, then the PPS at 15..18.
			configPacket = new byte[5 + spsBuffer.length + ppsBuffer.length];
			configPacket[0] = (byte) 0x18;
			configPacket[1] = (byte) (spsBuffer.length >> 8);
			configPacket[2] = (byte) (spsBuffer.length & 0xff);
			configPacket[3 + spsBuffer.length] = (byte) (ppsBuffer.length >> 8);
			configPacket[4 + spsBuffer.length] = (byte) (ppsBuffer.length & 0xff);
			System.arraycopy(spsBuffer, 0, configPacket, 3, spsBuffer.length);
			System.arraycopy(ppsBuffer, 0, configPacket, 5 + spsBuffer.length,
					ppsBuffer.length);
		}
	}

	@Override
	public final void stop() {
		if (thread != null) {
			try {
				// Closing the stream first makes a read blocked in run throw IOException, which
				// ends the loop; the interrupt covers a thread that is between reads.
				inputStream.close();
			} catch (IOException e) {
			}
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
			thread = null;
		}
	}

	@Override
	public final void run() {
		int type;

		LogUtil.info("H264Packetizer", "H264 packetizer started !");
		clock.reset();
		sequence = 0;
		timestampOffset = 0;
		baseTimestamp = 0;

		try {
			while (!Thread.interrupted()) {
				int timestamp;
				if (mode == 0) {
					// 4-byte big-endian length prefix
					readFully(headerBuffer, 4);

					nalSize = (headerBuffer[3] & 0xFF)
							| ((headerBuffer[2] & 0xFF) << 8)
							| ((headerBuffer[1] & 0xFF) << 16)
							| ((headerBuffer[0] & 0xFF) << 24);

					if (nalSize > 1000000 || nalSize < 0) {
						resync();
					}
					timestamp = (int) publisher.getTimeOffset();
				} else {
					// start code, then 8 header bytes whose last 4 hold the length
					readFully(headerBuffer, 4);

					if (headerBuffer[0] != 0 || headerBuffer[1] != 0
							|| headerBuffer[2] != 0 || headerBuffer[3] != 1) {
						resync();
					}

					// Overwrites the start code; bytes 4..7 of these 8 bytes hold the length.
					readFully(headerBuffer, 8);
					timestamp = (int) publisher.getTimeOffset();
					if ((nalSize = (headerBuffer[7] & 0xFF)
							| ((headerBuffer[6] & 0xFF) << 8)
							| ((headerBuffer[5] & 0xFF) << 16)
							| ((headerBuffer[4] & 0xFF) << 24)) > 1000000
							|| nalSize < 0) {
						// A bad length skips to the next header without reading the payload.
						continue;
					}
					readFully(headerBuffer, 4);
					// The four bytes just read are counted in the length, so a length field of
					// 1004 leaves 1000 payload bytes.
					nalSize -= 4;
				}

				if (nalBuffer == null || nalBuffer.length < nalSize) {
					nalBuffer = new byte[nalSize];
				}
				readFully(nalBuffer, nalSize);
				type = nalBuffer[0] & 0x1F;

				// Example: with nalSize 20 and the start code at index 10, the SPS is bytes 0..9
				// and the PPS is the 6 bytes from index 14.
				if (type == 7 || type == 8) {
					// SPS and PPS arrive together, separated by a start code
					int sc = 0;
					while (sc + 3 < nalSize
							&& !(nalBuffer[sc] == 0
									&& nalBuffer[sc + 1] == 0
									&& nalBuffer[sc + 2] == 0 && nalBuffer[sc + 3] == 1)) {
						sc += 1;
					}
					
					// If no start code is found, the unit is dropped and nothing is opened.
					if (sc + 3 >= nalSize) {
						continue;
					}
					spsBuffer = new byte[sc];
					System.arraycopy(nalBuffer, 0, spsBuffer, 0, sc);
					while (sc < nalSize
							&& !(nalBuffer[sc] == 0
									&& nalBuffer[sc + 1] == 0
									&& nalBuffer[sc + 2] == 0 && nalBuffer[sc + 3] == 1)) {
						sc += 1;
					}
					
					ppsBuffer= new byte[nalSize - spsBuffer.length - 4];
					sc = spsBuffer.length + 4;
					System.arraycopy(nalBuffer, sc, ppsBuffer, 0, ppsBuffer.length);
					publisher.openVideo(spsBuffer, spsBuffer.length, ppsBuffer, ppsBuffer.length);
					continue;
				} else
				{
				 publisher.sendVideo(nalBuffer, nalSize, (type == 5),timestamp);
				}
			}
		} catch (IOException e) {
		}

		LogUtil.info("H264Packetizer", "H264 packetizer stopped !");
	}
}
