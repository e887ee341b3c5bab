/*
 * Builds the fixed 16-byte command frames sent to a device and formats bytes as hex for logging.
 * Each frame holds HEAD0, HEAD1, a length byte of 5, a command byte, up to 11 data bytes at
 * indices 4 to 14 padded with zeros, and a checksum at index 15. buildAddressTask builds the same
 * frame but first copies six bytes parsed from ConnectWorker's address into the data. The flag
 * constants are reply codes; ConnectThread compares index 4 of a reply with SUCCESS_FLAG.
 */
package com.Galdarex.Task;

import java.util.Arrays;

public class TaskBuilder {
	


	public static final byte HEAD0 = (byte) 0xFA;// 0xFA
	public static final byte HEAD1 = (byte) 0xAF;// 0xAF
	


	// 灯控
	public static final byte SWITCH_ON_CMD = 0x4;
	public static final byte SWITCH_OFF_CMD = 0x5;
	public static final byte AJUST_LIGHT_CMD = 0x3;
	public static final byte CHECK_STATE_CMD = 0x31;

	// 匹配设备
	public static final byte WIFI_LIGHT_CONTROLER = 0x2;
	public static final byte CARRIER_LIGHT_CONTROLER = 0x3;
	public static final byte BLUETOOTH_LIGHT_CONTROLER = 0x5;
	// 地址校验
	public static final byte NO_BLUETOOTH_ADDRESS_FLAG =(byte) 0xCD;//未设置蓝牙地址标志
	public static final byte SUCCESS_FLAG = (byte) 0xED;
	public static final byte CHECKSUM_ERROR_FLAG = (byte) 0xC6;
	public static final byte HEAD_ERROR_FLAG = (byte) 0xC1;
	public static final byte TASK_ERROR_FLAG = (byte) 0xC3;
	public static final byte STORE_FAIL_EXIST_FLAG =(byte) 0xCB;
	public static final byte STORE_FAIL_FULL_FLAG =(byte) 0xCA;
	public static final byte CANCEL_FAIL_ABSENT_FLAG =(byte) 0xCC;
	public static final byte READ_DATA_ERROR_FLAG =(byte) 0xC5;
	public static final byte WRITE_DATA_ERROR_FLAG =(byte) 0xC4;
	public static final byte WRITE_TIME_ERROR_FLAG = (byte) 0xC8;
	public static final byte READ_TIME_ERROR_FLAG=(byte) 0xC7;
	public static final byte ADDRESS_ERROR=(byte) 0xC2;
    /**
     * Hold the six parsed address bytes. They are static, so every call to buildAddressTask shares
     * and overwrites them.
     */
    private static byte D1;
    private static byte D2;

    private static byte D3;
    private static byte D4;

    private static byte D5;
    private static byte D6;

	/**
	 * Default data for buildTask, which only reads it; buildAddressTask writes into a clone of it
	 * instead.
	 */
	private static final byte[] zeroData = new byte[11];


	/**
	 * 生成16字节的任务
	 * 
	 * @param cmd
	 *            标志
	 * @return 任务
	 */
	public static byte[] buildTask(byte cmd) {
		return buildTask(cmd, null);
	}

	/**
	 * 生成16字节的任务
	 * @param cmd		标志
	 * @param data		数据
	 * @return	任务
	 */
	public static byte[] buildTask(byte cmd, byte[] data) {
		byte[] task = new byte[16];
		// 头文件
		task[0] = HEAD0;
		task[1] = HEAD1;
		// 长度
		task[2] = 0x5;
		// 标志位
		task[3] = cmd;
		// 数据
		
		if (data == null)
			data = zeroData;
		int dataLenth = data.length;
		if (dataLenth<= 11) {
			for (int i = 0; i < dataLenth; i++)
				task[4 + i] = data[i];
			if (dataLenth < 11) {
				for (int i = 0; i < 11 - dataLenth; i++)
					task[4 + dataLenth + i] = 0;
			}
			// 校验和
			int checksum = 0;
			// The checksum adds the signed bytes at indices 0 to 13 and keeps the low 8 bits, so
			// index 14, the last data byte, is not included. For buildTask(SWITCH_ON_CMD) the sum
			// is -6 + -81 + 5 + 4 = -78, which is stored as 0xB2.
			for (int i = 0; i < 14; i++)
				checksum += task[i];
			task[15] = (byte) checksum;//最后一个字节为校验码
		} else {
			// More than 11 data bytes do not fit in the frame, so null is returned and callers
			// must check for it.
			return null;
		}
		return task;
	}
	/////////////////////////////////将设备地址写入////////////////////////////////////////////////////////
	public static byte[] buildAddressTask(byte cmd) {
		return buildAddressTask(cmd, null);
	}

	public static byte[] buildAddressTask(byte cmd, byte[] data) {
		byte[] task = new byte[16];
		// 头文件
		task[0] = HEAD0;
		task[1] = HEAD1;
		// 长度
		task[2] = 0x5;
		// 标志位
		task[3] = cmd;
		// 数据

		if (data == null)
			data = zeroData.clone();
		//将蓝牙设备的地址写进去
		String  bta=ConnectWorker.getAddress(ConnectWorker.btAddress);
		char[] address=ConnectWorker.getChars(bta);
		// Each character is turned into its nibble value in place: '0' to '9' become 0 to 9, and
		// 'A' to 'F' or 'a' to 'f' become 10 to 15. Any other character, such as a separator, is
		// left as it is and never read.
		for (int j = 0; j < bta.length(); j++) {

			if ('0' <= address[j] && address[j] <= '9') {
				address[j] -= 48;
			}
			if ('A' <= address[j] && address[j] <= 'F') {
				address[j] -= 65;
				address[j] += 10;
			}
			if ('a' <= address[j] && address[j] <= 'f') {
				address[j] -= 97;
				address[j] += 10;
			}
			// The bytes are rebuilt on every pass, and only the last pass, after all characters
			// are converted, gives the final values. Pairs are read at offsets 0, 3, 6, 9, 12 and
			// 15, so bta needs at least 17 characters with one separator after each pair; for
			// example "12:34:..." gives D1 = 1*16 + 2 = 0x12.
			D1 = (byte) (address[0]*16 + address[1]);
			D2 = (byte) (address[3]*16 + address[4]);

			D3 = (byte) (address[6]*16 + address[7]);
			D4 = (byte) (address[9]*16 + address[10]);

			D5 = (byte) (address[12]*16 + address[13]);
			D6 = (byte) (address[15]*16 + address[16]);


		}
		byte DD[] = {D1,D2,D3,D4,D5,D6};
		// The address fills data indices 1 to 6, which are frame indices 5 to 10. A
		// caller-supplied array is written to directly and must be at least 7 bytes long.
		System.arraycopy(DD, 0, data, 1, 6);
		int dataLenth = data.length;
		if (dataLenth <= 11) {
			for (int i = 0; i < dataLenth; i++)
				task[4 + i] = data[i];
			if (dataLenth < 11) {
				for (int i = 0; i < 11 - dataLenth; i++)
					task[4 + dataLenth + i] = 0;
			}
			// 校验和
			int checksum = 0;
			for (int i = 0; i < 14; i++)
				checksum += task[i];
			task[15] = (byte) checksum;//最后一个字节为校验码
		} else {
			return null;
		}
		System.out.println("-------发送蓝牙命令---"+Arrays.toString(task));
		return task;
	}

	/**
	 * Returns null for null or empty input. Otherwise each byte becomes two lowercase hex digits
	 * followed by a space, so {0x0A, (byte) 0xFF} gives "0a ff ".
	 */
	public static String bytesToHexString(byte[] src) {		//将字节转换为字符
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv + " ");
		}
		return stringBuilder.toString();
	}



}
