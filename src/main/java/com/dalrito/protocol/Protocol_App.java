/*
 * Drives a request/reply link with a device: outgoing frames wait in the shared static
 * SendMessagArray queue, and the ProcessFlow runnable resends the head of the queue every
 * miFrequency milliseconds until Receive sees a matching reply and drops it. Frames are 11
 * comma-separated hex bytes: B3, a command code, eight data bytes and a one-byte additive
 * checksum. InitTranslationTableNum must be called first; it queues 0A, and the 0D reply switches
 * the mode from INIT to COMM. A ProcessInterrupt watchdog posted on Timer turns the mode to
 * PROTOCOL_TimeOut if no reply arrives within dieCountdown milliseconds.
 */
package com.dalrito.protocol;

import static com.dalrito.library.Variable.DEBUG_MODE;
import static com.dalrito.library.Variable.GetMsgFlag;

import android.os.Handler;
import android.util.Log;

import com.dalrito.im.IM_Service;
import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;
import com.dalrito.library.Variable.Page;

import java.util.ArrayList;
import java.util.Arrays;

public class Protocol_App {
	public static final String TAG = "Protocol_App";
	public static int countdownInMain = 5000;// 5秒
	public static int countdownInBluetooth = 10000;// 10秒
	
	public static Handler Timer;
	public static Handler FlowTimer;

	public static ArrayList<String> SendMessagArray;
	/**
	 * Tick periods in milliseconds for ProcessFlow, copied into miFrequency by setPKMode and
	 * setGeneralMode.
	 */
	private final int FrequencyPK = 300, FrequencyGeneral = 150;
	public static long miFrequency;
	private int ProcessFlowCounter = 0;
	public PTC ProtocolMode;
	public static boolean isCorrectBreak;
	public int searchString1;
	public String Strss = "";
	// 協定的狀態列
	public enum PTC {
		PROTOCOL_OPEN, PROTOCOL_INIT, PROTOCOL_COMM, PROTOCOL_END, PROTOCOL_TimeOut, PROTOCOL_ERROR
	}

	// Timer 中斷
	private ProcessInterrupt processInterrupt = null;

	/**
	 * True once a reply or END has arrived, so a watchdog that is already posted returns without
	 * acting; it is set back to false each time a new watchdog is posted.
	 */
	private static boolean ProcessInterruptReset;
	public boolean reConnect = false;
	public Send2D send2D;
	/**
	 * Passed straight to postDelayed as the watchdog delay, so it is in milliseconds even when set
	 * through setDisConnectCountdown.
	 */
	public static int dieCountdown;

	public Protocol_App() {
		Timer = new Handler();
		FlowTimer = new Handler();
		SendMessagArray = new ArrayList<>();
		InitParameter();
	};

	public void setPKMode() {
		miFrequency = FrequencyPK;
	}

	public void setGeneralMode() {
		miFrequency = FrequencyGeneral;
	}

	public void setDisConnectCountdown(int sec) {
		dieCountdown = sec;

	}

	// 重整協定
	public void InitParameter() {
		// Mode is set to OPEN before ClearData because ClearData only empties the queue in OPEN
		// mode.
		miFrequency = FrequencyGeneral;
		dieCountdown = countdownInBluetooth;
		isCorrectBreak = false;
		ProtocolMode = PTC.PROTOCOL_OPEN;
		ClearData();
	}

	public void InitTranslationTableNum() {
		if (Variable.DEBUG_MODE)
			Log.d(TAG, "InitTranslationTableNum");
		ClearData();
		ProtocolMode = PTC.PROTOCOL_INIT;
		Send_0A();
		// Removing any pending ProcessFlow first keeps a single loop running; two posted copies
		// would each re-post themselves and double the send rate.
		FlowTimer.removeCallbacks(ProcessFlow);
		FlowTimer.postDelayed(ProcessFlow, miFrequency);
	}

	private final Runnable ProcessFlow = new Runnable() {

		@Override
		public void run() {
			IM_Service im_Service = Variable.im_Service;
			// A connectStatus above 1 forces END on this tick, which stops the loop and clears the
			// queue below.
			if (im_Service.connectStatus > 1) {
				ProtocolMode = PTC.PROTOCOL_END;
			}

			switch (ProtocolMode) {
			case PROTOCOL_INIT:
			case PROTOCOL_COMM:
				if (SendMessagArray.size() > 0) {
					// One watchdog at a time: it is created only when the queue has work and no
					// watchdog is pending, and a matching reply in Receive cancels it.
					if (processInterrupt == null) {
						if (DEBUG_MODE)
							Log.d(TAG, "processInterrupt is new");
						ProcessInterruptReset = false;
						Timer.postDelayed(
								processInterrupt = new ProcessInterrupt(),
								dieCountdown);
					}
					String msg = "";

					if (SendMessagArray == null || SendMessagArray.isEmpty()) {
						return;
					} else {
						if (SendMessagArray.size() <= 0) {
							return;
						} else {
							msg = SendMessagArray.get(0);
						}
					}
					try {
						if (DEBUG_MODE)
							Log.d(TAG, "msg length=" + msg.length());

						// Returning here also skips the re-post at the end of run, so the loop
						// stops until InitTranslationTableNum posts it again.
						if (msg.length() < 4) {
							if (DEBUG_MODE)
								Log.d(TAG, "msg length=" + msg.length());
							return;
						}

					} catch (Exception e) {
						if (DEBUG_MODE)
							Log.e(TAG, "msg.length() error:"
									+ e.getMessage().toString());

						return;
					}
					// For a command whose code starts with 3, GetMsgFlag toggles on each tick, so
					// the frame goes out on every second tick only; the 3D reply resets the flag.
					if (msg.charAt(3) == '3') {
						if (!GetMsgFlag) {
							GetMsgFlag = true;
							SendMessage(msg);
						} else
							GetMsgFlag = false;

					} else
						SendMessage(msg);
				}

				break;
			case PROTOCOL_TimeOut:
				if (DEBUG_MODE)
					Log.d(TAG, "Get PROTOCOL_TimeOut Message");
				FlowTimer.removeCallbacks(ProcessFlow);

				Variable.NowActivity.UpdatedInterface("TimeOut");

				SendMessagArray.clear();
				break;
			case PROTOCOL_END:
				FlowTimer.removeCallbacks(ProcessFlow);
				Variable.NowActivity.UpdatedInterface("ConnectionEND");

				ProcessInterruptReset = true;
				Timer.removeCallbacks(processInterrupt);
				processInterrupt = null;
				SendMessagArray.clear();

				break;
			}
			// Only INIT and COMM keep the loop alive; TimeOut and END fall through without
			// re-posting.
			if (ProtocolMode == PTC.PROTOCOL_INIT
					|| ProtocolMode == PTC.PROTOCOL_COMM)
				FlowTimer.postDelayed(ProcessFlow, miFrequency);
		}
	};

	/**
	 * The queue is emptied only in OPEN mode, while the Strss reassembly buffer is reset on every
	 * call.
	 */
	public void ClearData() {
		if (ProtocolMode == PTC.PROTOCOL_OPEN) {
			if (DEBUG_MODE)
				Log.d(TAG, "1128 ClearData");
			SendMessagArray.removeAll(SendMessagArray);

		}
		searchString1 = -1;
		Strss = "";

	}

	public void SendMessage(String msg) {
		if (DEBUG_MODE)
			Log.d(TAG, "App:" + msg);
		Variable.im_Service.SendMessage(msg);
	}

	/**
	 * Reassembles replies that arrive in pieces in Strss, then handles one complete 11-byte frame
	 * or splits a buffer holding several frames and handles each by recursion.
	 */
	public void Receive(String reply) {
		if (DEBUG_MODE)
			Log.d(TAG, "1210 MCU:" + reply);
		if (reply.equals("00,00,00,00,00,00,00,00,00,00,00")) {
			return;
		} else if (reply.split(",").length < 11) {
			// A fragment starting with B3 is appended as is; any other fragment gets a joining
			// comma when neither side has one, e.g. "B3,0D,01" plus "02,03" gives
			// "B3,0D,01,02,03". While fewer than 11 fields are buffered, nothing below matches and
			// Strss waits for more.
			if (reply.split(",")[0].equals("B3")) {
				Strss += reply;
				return;
			} else {
				if (Strss.length() > 0) {
					if (reply.charAt(0) != ','
							&& Strss.charAt(Strss.length() - 1) != ',')
						Strss += ",";
				}
				Strss += reply;
			}

		} else
			Strss = reply;
		// Receive Message in Strss

		Strss = Strss.toUpperCase();
		String[] strAry = Strss.split(",");
			if (strAry.length > 11) {
				if (DEBUG_MODE)
					Log.d(TAG, "拆:" + Strss);
				ClearData();
				// Field counts above 11 that are not a multiple of 11 are dropped, since ClearData
				// has already emptied Strss.
				if (strAry.length % 11 == 0) {

					String[] frames = new String[strAry.length / 11];
					Arrays.fill(frames, "");
					int frameIndex = 0;
					for (int j = 0; j < strAry.length; j++) {

						if (strAry[j].equals("B3"))
							frames[frameIndex] = "";
						if (!frames[frameIndex].equals(""))
							frames[frameIndex] += ",";
						frames[frameIndex] += strAry[j];
						// A full frame is 11 two-digit fields and 10 commas, 32 characters, so
						// reaching 32 moves on to the next slot; a B3 field restarts the current
						// slot.
						if (frames[frameIndex].length() >= 32) {
							frameIndex++;
							if (frameIndex >= frames.length)
								break;
						}
					}
					for (int j = 0; j < frames.length; j++)
						Receive(frames[j]);

					return;
				}
			} else if (strAry.length == 11) {

				if (Checksum(strAry)) {
					if (DEBUG_MODE)
						Log.d(TAG, "Checksum正確通過:" + Strss + " strAry[1]:"
								+ strAry[1]);

					// In substring(6, 29), character 6 is the first data byte and 29 ends the
					// eighth, so 2D's eight data bytes go to the interface after "Pat-", cut short
					// if the buffer is shorter.
					if (strAry[1].equals("2D")) {
						int index = 29;
						if (Strss.length() < 29) {

							index = Strss.length();
							if (DEBUG_MODE)
								Log.d(TAG, "Strss length:" + index);

						}
						Variable.NowActivity.UpdatedInterface("Pat-"
								+ Strss.substring(6, index));
						// A queued 2A is answered by the 2D that echoes its data.
						if (SendMessagArray.size() > 0
								&& SendMessagArray.get(0).charAt(3) == '2'
								&& Strss.substring(6, 29).equals(
										SendMessagArray.get(0).substring(6, 29)))
							SendMessagArray.remove(0);
						ProcessInterruptReset = true;
						if (processInterrupt != null) {

							Timer.removeCallbacks(processInterrupt);

							processInterrupt = null;
						}
					} else if (strAry[1].equals("1D")) {
						// 1D ends the session; the next ProcessFlow tick sees END, stops the loop
						// and clears the queue.
						ProtocolMode = PTC.PROTOCOL_END;
						if (SendMessagArray.size() != 0)
							SendMessagArray.remove(0);

						return;
					} else if (SendMessagArray.size() > 0) {
						if (DEBUG_MODE)
							Log.d(TAG, "1128 SendMessagArray.size()="
									+ SendMessagArray.size());
						if (DEBUG_MODE)
							Log.d(TAG, "Strss:" + Strss);
						if (DEBUG_MODE)
							Log.d(TAG, "SendMessagArray:"
									+ SendMessagArray.get(0));

						// Character 3 is the first digit of the command code, so a 0D reply pairs
						// with a queued 0A, 3D with 3A, and so on.
						if ((Strss.charAt(3) == SendMessagArray.get(0)
								.charAt(3))) {
							// A reply with the right code but different data leaves the head
							// queued and the watchdog running, except for 0D whose data is a
							// device report.
							if (!Strss.substring(6, 29).equals(
									SendMessagArray.get(0).substring(6, 29))
									&& !strAry[1].equals("0D")) { // not match
								return;
							}

							SendMessagArray.remove(0);

							if (strAry[1].equals("0D")) { // Init data report
								ModuleClass.InitDevice(Strss.substring(6,
										29));

								ProtocolMode = PTC.PROTOCOL_COMM;

								Variable.NowActivity
										.UpdatedInterface("Connection");

								// The first COMM frame is a 3A with all eight data bytes zero.
								Send_3A("00,00,00,00,00,00,00,00");
							} else if (strAry[1].equals("3D")) {
								Variable.NowActivity
										.UpdatedInterface("Lights");
								GetMsgFlag = false;
							} else if (strAry[1].equals("5D")) {

								// 儲存亂數值
								Variable.PaserValue = Variable.TempleValue;
								if (DEBUG_MODE)
									Log.d(TAG,
											"1204===設定  Variable.PaserValue="
													+ Variable.PaserValue);
							}
						}
						// Any reply handled here, matched or not, cancels the pending watchdog.
						ProcessInterruptReset = true;
						if (processInterrupt != null) {
							Timer.removeCallbacks(processInterrupt);
							processInterrupt = null;
						}
						OpenProtocolLoop();
					}
				} else {

					if (DEBUG_MODE)
						Log.e(TAG, "Checksum錯誤:" + Strss);

				}
				ClearData();
			}
	}

	public void Send_0A() {
		if (DEBUG_MODE)
			Log.d(TAG, "Send_0A");
		// Checksum is the low byte of the field sum: B3 + 0A = BD, so the queued frame is
		// "B3,0A,00,00,00,00,00,00,00,00,BD".
		String command = "B3,0A,00,00,00,00,00,00,00,00";
		command = getChecksum(command);
		SendMessagArray.add(command);
		OpenProtocolLoop();
	}

	public void Send_1A() {
		isCorrectBreak = true;
		String command = "B3,1A,00,00,00,00,00,00,00,00";
		checkInstruction(command);
	}

	public void Send_2A(String[] ss) {
		if (DEBUG_MODE)
			Log.d("protocol", "1209 Send_2A ");

		ss[0] = "B3";
		ss[1] = "2A";
		String command = "";
		// Every element except the last goes into the frame, and checkInstruction adds a fresh
		// checksum.
		for (int currentIndex = 0; currentIndex < ss.length - 1; currentIndex++) {
			command += ss[currentIndex];
			if (currentIndex < ss.length - 2)
				command += ",";

		}

		checkInstruction(command);
	}

	public void Send_3A(String event) {
		String command = "B3,3A," + event;
		if (DEBUG_MODE)
			Log.e("LuLu", "Send_3A:" + event);
		if (DEBUG_MODE)
			Log.e("LuLu", "Send_3A:" + command);
		if (DEBUG_MODE)
			Log.e("LuLu", "SendMessagArray size:" + SendMessagArray.size());
		try {
			// Frames are queued only in INIT or COMM; in other modes the 3A is dropped.
			if (ProtocolMode == PTC.PROTOCOL_COMM
					|| ProtocolMode == PTC.PROTOCOL_INIT) {
				checkInstruction(command);
			}
		} catch (Exception e) {
			if (DEBUG_MODE)
				Log.e(TAG,
						"Exception Send_3A error:" + e.getMessage().toString());
		}
	}

	public void Send_3APK(String event) {
		String command = "B3,3A," + event;
		if (DEBUG_MODE)
			Log.e("LuLu", "Send_3A:" + event);
		if (DEBUG_MODE)
			Log.e("LuLu", "Send_3A:" + command);
		if (DEBUG_MODE)
			Log.e("LuLu", "SendMessagArray size:" + SendMessagArray.size());
		checkInstruction(command);

	}

	public void Send_4A(int command) {
		String command_String = "B3,4A,"
				+ Variable.SetIntegerPlace(command, 2) + ",00,00,00,00,00,00,00";

		checkInstruction(command_String);

	}

	/**
	 * Sends eight random data bytes only while Variable.ProtectFlag is set; the 5D reply copies
	 * the value getLongString left in TempleValue into PaserValue.
	 */
	public void Send_5A() {
		if (!Variable.ProtectFlag)
			return;
		String command = "B3,5A," + getLongString();
		if (DEBUG_MODE)
			Log.d(TAG, "1204==========5A command = " + command);
		checkInstruction(command);
	}

	/**
	 * Holds a pending 2A frame as a Runnable; run sends it and clears send2D so a later caller can
	 * build a new one.
	 */
	public class Send2D implements Runnable {
		public String[] send;

		public Send2D(String[] s) {
			send = s;
		}

		@Override
		public void run() {
			Send_2A(send);
			send2D = null;
		};

		/**
		 * Adds update field by field into send as hex, padding to two digits, e.g. "05" plus "03"
		 * gives "08", then re-checksums; the last element is skipped because it is rebuilt.
		 */
		public void updata(String[] update) {
			String modify = "";
			for (int i = 0; i < send.length - 1; i++) {
				int sendValue = Integer.parseInt(send[i], 16);
				int updateValue = Integer.parseInt(update[i], 16);

				send[i] = Integer.toHexString(sendValue + updateValue);
				if (send[i].length() < 2)
					send[i] = "0" + send[i];
				if (!modify.equals(""))
					modify += ",";
				modify += send[i];
			}
			send = getChecksum(modify).split(",");
		}

	}

	private class ProcessInterrupt implements Runnable {
		public ProcessInterrupt() {
			if (DEBUG_MODE)
				Log.d(TAG, "ProcessInterrupt");
			if (SendMessagArray.size() < 1) {
				Timer.removeCallbacks(processInterrupt);
				processInterrupt = null;
				ProcessInterruptReset = false;
			}
		}

		@Override
		public void run() {
			// A reply arriving before this runs sets the flag, so a late watchdog does nothing.
			if (ProcessInterruptReset) {
				return;
			}
			if (DEBUG_MODE)
				Log.d(TAG, "3秒無回應 該斷線了");

			ProtocolMode = PTC.PROTOCOL_TimeOut;
			processInterrupt = null;
			if (Variable.NextPage != Page.BluetoothActivity
					|| Variable.NextPage != Page.LoginActivity
					|| Variable.NextPage != Page.LogoActivity) {
				Variable.NowActivity.UpdatedInterface("TimeOut");
				SendMessagArray.clear();
			}
		}
	}

	/**
	 * The body is empty; the queue is drained only by ProcessFlow ticks.
	 */
	public void OpenProtocolLoop() {

	}

	private String getLongString() {
		String strBuffer = "";
		int currentValue = 0;
		int value = 0;
		for (int currentIndex = 0; currentIndex < 8; currentIndex++) {
			currentValue = (int) (Math.random() * 256);
			strBuffer += String.format("%02x", currentValue);

			if (currentIndex != 7) {
				strBuffer += ",";

			}
			// 取出其中3個亂數作總和
			if (currentIndex == 2 || currentIndex == 5 || currentIndex == 6)
				value += currentValue;

		}

		// Bytes 2, 5 and 6 are summed and kept to the low byte: 0x80 + 0x90 + 0x10 = 0x120, stored
		// as 0x20.
		Variable.TempleValue = (value & 0xFF);

		return strBuffer;
	}

	/**
	 * Returns the sequence with one more field, the low byte of the hex sum of all fields,
	 * upper-cased and padded to two digits.
	 */
	public String getChecksum(String aSequence) {
		String[] strAry = aSequence.split(",");
		int checksum = 0;
		for (String current : strAry)
			checksum += Integer.parseInt(current, 16);
		String chkString = Integer.toHexString(checksum & 0xFF);
		if (chkString.length() == 1)
			chkString = "0" + chkString;

		return (aSequence + "," + chkString).toUpperCase();
	}

	/**
	 * Sums every field but the last and compares the low byte, upper-cased and padded, with the
	 * last field; lowercase checksum text fails the match.
	 */
	public boolean Checksum(String[] strAry) {
		String chkString;
		int chk = 0;
		for (int currentIndex = 0; currentIndex < strAry.length - 1; currentIndex++) {
			chk += Integer.parseInt(strAry[currentIndex], 16);
		}

		chkString = Integer.toHexString(chk & 0xFF).toUpperCase();
		if (chkString.length() == 1)
			chkString = "0" + chkString;
		if (strAry[strAry.length - 1].equals(chkString))
			return true;
		return false;
	}

	public void checkInstruction(String command) {
		if (ProtocolMode == PTC.PROTOCOL_COMM
				|| ProtocolMode == PTC.PROTOCOL_INIT) {
			String[] sub = command.split(",");
			// When a 3A is queued behind other work, older queued 3A frames are removed, never
			// index 0, which may be in flight, so only the newest 3A stays pending.
			if (SendMessagArray.size() > 1 && sub[1].equals("3A")) {
				for (int i = SendMessagArray.size() - 1; i > 0; i--) {
					String[] sub2 = SendMessagArray.get(i).split(",");
					if (sub[1].equals(sub2[1]))
						SendMessagArray.remove(i);
				}

			}
			command = getChecksum(command);
			SendMessagArray.add(command);
		}
	}

}
