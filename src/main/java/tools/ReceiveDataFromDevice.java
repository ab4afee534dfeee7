/*
 * Finds a Bluetooth device whose name contains a target model string, connects to it and works out
 * which of two protocol versions it speaks. It then streams the device's bytes into a wrap-around
 * buffer and hands each checked frame to a preview handler. startBTSearch arms the discovery
 * receiver, which calls connectTargetDevice to open the socket and its streams.
 * judgeRemoteDeviceVersion must then run: its reader thread calls readVersionData, which sets
 * mDeviceVersionFlag and posts a message that runs sendStartCmdToDevice2. That method starts
 * BTReadThread as producer (readData, dealReceiveData advance mIndexTotal) and a 16 ms check timer
 * as consumer (checkAndConstructObject1/2 advance mIndexTotalRead), plus a keep-alive timer;
 * destroy tears all of this down.
 */
package tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class ReceiveDataFromDevice {
	/**
	 * Static, so every instance shares one socket; getRemoteDeviceSocket sets it and closeSocket
	 * clears it.
	 */
	public static BluetoothConnector.BluetoothSocketWrapper mBTSocket = null;
	public BluetoothAdapter mBTAdapter;
	private Context mContext;
	private InputStream mBTInputStream;
	private OutputStream mBTOutputStream;
	public BroadcastReceiver mBTReceiver;
	/**
	 * Set by startBTSearch and cleared once the target is matched, so later discovery broadcasts
	 * cannot start a second connection.
	 */
	private boolean mReceiveRemoteDeviceFlag;
	private boolean mReadVersionFlag;
	private String mCurBTDevAddr = null;
	private String mTargetMac; // specified target mac address
	private String mTargetModel; // specified target device model
	private boolean mEnRead;
	private BTReadThread mReadThread;
	private BTVersionReadThread mReadVersionThread;
	private static final int SEND_START_CMD_TO_DEVICE = 456;
	private static final int SEND_START_CMD_TO_DEVICE_AVOID_EMPTY_DATA = 457;
	/**
	 * Runs on the thread that built this object. SEND_START_CMD_TO_DEVICE is posted by
	 * readVersionData 400 ms after the version is known. The other code is posted 800 ms after a
	 * version-2 start.
	 */
	private Handler mSendStartCmdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SEND_START_CMD_TO_DEVICE) {
				sendStartCmdToDevice2();
			} else if (msg.what == SEND_START_CMD_TO_DEVICE_AVOID_EMPTY_DATA) {
				// Resends only if the ring buffer is still empty, meaning the first start write
				// brought no data.
				if (mIndexTotal == 0) {
					try {
						mBTOutputStream.write(new byte[] {  });
					} catch (IOException e) {
						Log.i("", "------send start cmd twice exceotion");
					}
				}
			}
		}
	};
	private TimerTask mTaskFree1;
	private TimerTask mTaskFree2;
	private TimerTask mCheckResultTimerTask1;
	private TimerTask mCheckResultTimerTask2;
	private Timer mCheckResultTimer1;
	private Timer mCheckResultTimer2;
	/**
	 * Per-tick snapshots for stall detection: when both indexes stay unchanged, the block counter
	 * grows, and at 800 ticks of 16 ms (about 12.8 s) the check timer stops itself.
	 */
	private int mLastRead1;
	private int mLastRead2;
	private int mBlockCount1;
	private int mBlockCount2;
	private int mLastTotal1;
	private int mLastTotal2;
	private Timer mTimerFree1;
	private Timer mTimerFree2;
	private boolean mFreeSignal1;
	private boolean mFreeSignal2;
	private boolean mReadFlag1;
	private boolean mReadFlag2;
	private int mFreeErrorCount1;
	private int mFreeErrorCount2;
	/**
	 * Counts keep-alive writes for logging only; reset by initRelevantProperty on each start.
	 */
	private int mWriteFreeCmdCount = 0;
	public static final int REMOTE_DEVICE_VERSION_1 = 1;
	public static final int REMOTE_DEVICE_VERSION_2 = 2;
	private String Tag = "ReceiveDataFromDevice";

	/**
	 * The application context is kept so the receiver registration outlives any single activity.
	 * The instance also publishes itself in AppBluetoothMsg.
	 */
	public ReceiveDataFromDevice(Context context) {
		mContext = context.getApplicationContext();
		init();
		AppBluetoothMsg.g_receiveDataFromDevice = this;
	}

	public void setTargetMac(String mac) {
		mTargetMac = mac;
	}

	/**
	 * Exceptions from Bluetooth setup are logged and swallowed, so construction always completes.
	 */
	private void init() {
		try {
			bluetoothInit();
		} catch (Exception e) {
			Log.e("", e.toString());
		}
	}

	public void setModel(String source) {
		mTargetModel = source;
	}

	/**
	 * A missing adapter only shows a toast; the receiver is still registered. The filter holds
	 * only ACTION_FOUND, so that is the action this registration delivers.
	 */
	private void bluetoothInit() {
		boolean originalBluetooth = false;
		mBTAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBTAdapter == null) {
			Toast.makeText(mContext, " No devices supporting Bluetooth! ",
					Toast.LENGTH_SHORT).show();
		}
		if (mBTAdapter != null) {
			originalBluetooth = mBTAdapter.isEnabled();
		}
		// A disabled adapter is only logged; nothing here turns Bluetooth on.
		if (!originalBluetooth) {
			Log.i("", "----------bluetooth open error");
		} else {
			Log.i("", "-----------bluetooth open success");
		}
		mBTReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String act = intent.getAction();
				if (act.equals(BluetoothDevice.ACTION_FOUND)) {
					BluetoothDevice tmpDvc = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					String devName = tmpDvc.getName();
					Log.i("", "------------found device" + devName);
					// The device name is lower-cased but mTargetModel is not, so a model string
					// holding upper-case letters cannot match.
					if (mTargetModel != null && mReceiveRemoteDeviceFlag) {
						if (devName != null
								&& devName.toLowerCase().contains(mTargetModel)) {
							Log.i("",
									"-------------name:" + tmpDvc.getName()
											+ ", address:" + tmpDvc.getAddress());
							// With no MAC set, the first matching device's address becomes the
							// target, so the comparison below passes for that device.
							if (mTargetMac == null) {
								mTargetMac = tmpDvc.getAddress();
							}
							if (tmpDvc.getAddress().equalsIgnoreCase(mTargetMac)) {
								// Cleared before connecting, because connectTargetDevice blocks
								// and further found broadcasts may arrive meanwhile.
								mReceiveRemoteDeviceFlag = false;
								connectTargetDevice(mTargetMac);
							}
						}
					}
				}
				if (act.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
				}
				if (act.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
				}
				if (act.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				}
				if (act.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		mContext.registerReceiver(mBTReceiver, filter); // 注册BroadcastReceiver
	}

	/**
	 * Arms the receiver and returns whatever startDiscovery reports; mBTAdapter must be non-null.
	 */
	public boolean startBTSearch() {
		mReceiveRemoteDeviceFlag = true;
		return mBTAdapter.startDiscovery();
	}

	public boolean cancelSearch() {
		return mBTAdapter.cancelDiscovery();
	}

	/**
	 * Connects only when mCurBTDevAddr is set. The result tracks the static socket, so an earlier
	 * open socket still yields true when no address is set.
	 */
	public boolean getRemoteDeviceSocket() {
		boolean connected = false;
		if (mCurBTDevAddr != null) {
			BluetoothDevice BTDevice = mBTAdapter
					.getRemoteDevice(mCurBTDevAddr);
			BluetoothConnector btconnector = new BluetoothConnector(BTDevice,
					true, mBTAdapter, null);
			Log.i("", "-----connect before");
			try {
				// On any failure the socket is cleared and a toast is shown, so callers see false.
				mBTSocket = btconnector.connect();
				Log.i("", "------------connect");
			} catch (Exception e) {
				mBTSocket = null;
				Toast.makeText(mContext, "get socket failed", Toast.LENGTH_SHORT)
						.show();
				Log.i("", "-------get failed");
			}
		}
		if (mBTSocket != null) {
			connected = true;
		}
		return connected;
	}

	/**
	 * Discovery is cancelled first because an ongoing scan slows Bluetooth connections. Streams
	 * are opened only when a socket was obtained.
	 */
	private boolean connectTargetDevice(String mac) {
		boolean connected = false;
		if (mBTAdapter.isDiscovering()) {
			mBTAdapter.cancelDiscovery();
		}
		try {
			mCurBTDevAddr = mac;
			Log.i("", "-------connect try");
			getRemoteDeviceSocket();
			if (mBTSocket != null) {
				getRemoteStream();
				connected = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return connected;
	}

	/**
	 * Chooses the end command by detected version; while the version is still 0, nothing is
	 * written.
	 */
	public void sendEndCmdToDevice() {
		if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_1) {
			try {
				if (mBTOutputStream != null) {
					mBTOutputStream.write(new byte[] {});
				}
			} catch (Exception e) {
				Log.i("", "write end cmd to device error");
				e.printStackTrace();
			}
		} else if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2) {
			try {
				if (mBTOutputStream != null) {
					mBTOutputStream.write(new byte[] {});
				}
			} catch (IOException e) {
				Log.i("", "write end cmd to device error");
				e.printStackTrace();
			}
		}

	}

	/**
	 * Needs a non-null mBTSocket. The two streams it sets are the ones every reader thread and
	 * timer uses.
	 */
	public void getRemoteStream() {
		try {
			mBTInputStream = mBTSocket.getInputStream(); // 获取远程蓝牙设备输入流
			mBTOutputStream = mBTSocket.getOutputStream(); // 获取远程蓝牙设备输出流
			Log.i("", "----get socket successful:");
		} catch (Exception exc) {
			exc.printStackTrace();
			Log.i("", "" + exc.toString());
		}
	}

	/**
	 * Acts only for a known version. Each timer cancel sits in its own try, so a timer that is
	 * already null or cancelled does not stop the rest of the teardown.
	 */
	public void releaseReadWriteRelevantProperty() {
		if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_1) {
			mReadThread = null;
			closeSocket();
			mBTInputStream = null;
			mBTOutputStream = null;
			mFreeSignal1 = false;
			try {
				mTimerFree1.cancel();
			} catch (Exception e) {
				Log.i("", "cancel timer exception");
			}
			mTaskFree1 = null;
			mTimerFree1 = null;

			mReadFlag1 = false;
			try {
				mCheckResultTimer1.cancel();
			} catch (Exception e) {
				Log.i(Tag, "cancel check result timer error");
			}
			mCheckResultTimerTask1 = null;
			mCheckResultTimer1 = null;
		} else if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2) {
			mReadThread = null;
			closeSocket();
			mBTInputStream = null;
			mBTOutputStream = null;
			mFreeSignal2 = false;
			try {
				mTimerFree2.cancel();
			} catch (Exception e) {
				Log.i("", "cancel timer exception");
			}
			mTaskFree2 = null;
			mTimerFree2 = null;

			mReadFlag2 = false;
			try {
				mCheckResultTimer2.cancel();
			} catch (Exception e) {
				Log.i(Tag, "cancel check result timer error");
			}
			mCheckResultTimerTask2 = null;
			mCheckResultTimer2 = null;
		}
	}

	/**
	 * The static field is cleared even when close throws, so later checks treat the link as gone.
	 */
	private void closeSocket() {
		if (mBTSocket != null) {
			try {
				mBTSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mBTSocket = null;
		}
	}

	/**
	 * Resets both staging buffers and both ring indexes before a new session. Version 2 also puts
	 * the sequence tracker back to -1, so the next valid frame seeds it.
	 */
	private void initRelevantProperty() {
		if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_1) {
			mFlagWrite = false;
			mBuffer1Pointer = 0;
			mBuffer2Pointer = 0;
			mIndexTotal = 0;
			mIndexTotalRead = 0;
			mFreeErrorCount1 = 0;
		} else if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2) {
			mFlagWrite = false;
			mBuffer1Pointer = 0;
			mBuffer2Pointer = 0;
			mIndexTotal = 0;
			mIndexTotalRead = 0;
			mFreeErrorCount2 = 0;
			mLastCheckSequenceNum = -1;
		}
		mWriteFreeCmdCount = 0;
	}

	/**
	 * Call after getRemoteStream. The null check stops a second probe while one is pending. The
	 * reader starts first, then the version-2 probe is written at once and the version-1 probe 200
	 * ms later from a one-shot Timer.
	 */
	public void judgeRemoteDeviceVersion() {
		Log.i("", "----judge version cmd");
		if (mReadVersionThread == null) {
			mReadVersionThread = new BTVersionReadThread(50);
			mReadVersionFlag = true;
			mReadVersionThread.start();
			try {
				mBTOutputStream.write(new byte[] {  });
				Log.i("", "----write 2.0 cmd");
			} catch (Exception e) {
				Log.i("", "----write 2.0 version cmd error");
			}
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					try {
						mBTOutputStream.write(new byte[] {  });
						Log.i("", "---write 1.0 version cmd");
					} catch (Exception e) {
						Log.i("", "----write 1.0 version cmd error");
					}
				}
			}, 200);
		}
	}

	/**
	 * Polls available() every 10 ms and stops once readVersionData clears mReadVersionFlag or a
	 * read throws.
	 */
	class BTVersionReadThread extends Thread {
		private int wait = 50;

		public BTVersionReadThread(int wait) {
			this.wait = wait;
		}

		public void run() {
			Log.w("loop", "enter capture thread");
			try {
				// The stream is captured once; if it is null at start, the thread ends at once.
				InputStream in = mBTInputStream;
				if (in != null) {
					while (mReadVersionFlag) {
						try {
							int available = in.available();
							if (available > 0) {
								readVersionData(in);
							} else {
								sleep(10);
							}
						} catch (Exception e) {
							Log.e("", "-----exception read:" + e.getMessage());
							e.printStackTrace();
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Version 1: new reader, state reset, keep-alive every 1000 ms, check task at a fixed 16 ms
	 * rate after 1 s, then the start write. Version 2 is the same with a 4000 ms keep-alive and an
	 * 800 ms empty-data retry.
	 */
	private void sendStartCmdToDevice2() {
		if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_1) {
			try {
				mReadThread = new BTReadThread(50);
				initRelevantProperty();
				if (!mReadThread.isAlive()) {
					mReadThread.start();
				}
				mEnRead = true;
				// Created only when absent, so restarting does not stack keep-alive timers. A
				// failed write nulls both fields so the next start builds a fresh timer.
				if (mTimerFree1 == null && mTaskFree1 == null) {
					mTimerFree1 = new Timer();
					mTaskFree1 = new TimerTask() {

						@Override
						public void run() {
							if (mFreeSignal1) {
								if (mBTOutputStream != null) {
									try {
										mBTOutputStream.write(mFreeCmd1, 0, mFreeCmd1.length);
										mWriteFreeCmdCount++;
										Log.i("", "-----------result write cmd blb receive" + mWriteFreeCmdCount);
									} catch (IOException e) {
										mFreeErrorCount1++;
										Log.i("", "-----------result free error blb receive");
										e.printStackTrace();
										// Any write failure cancels this timer. The failure count,
										// reset on each start, also clears mFreeSignal1 once it
										// reaches mFreeErrorMaxCount1 (30).
										if (mFreeErrorCount1 >= mFreeErrorMaxCount1) {
											mFreeSignal1 = false;
										}
										try {
											mTimerFree1.cancel();
										} catch (Exception e2) {
											Log.i("", "----cancel timer free 1 exception");
										} finally {
											mTimerFree1 = null;
											mTaskFree1 = null;
										}
									}
								}
							}
						}

					};
					mTimerFree1.schedule(mTaskFree1, 1000, 1000);
				}
				mFreeSignal1 = true;

				mCheckResultTimer1 = new Timer();
				mCheckResultTimerTask1 = new TimerTask() {

					@Override
					public void run() {
						// In the normal case a window of two frames (530 bytes) is parsed only
						// when that much unread data sits behind the write index. For example,
						// mIndexTotal 1000 and read 0 gives 0 < 470, so bytes 0..530 are scanned.
						if (mReadFlag1) {
							if (mIndexTotalRead < MAX_EFFECTIVE_LENGTH) {
								if (mIndexTotalRead < (mIndexTotal - ATotalPackageLength * 2)) {
									mIndexTotalRead = checkAndConstructObject1(mDataReceiveTotal, mIndexTotalRead, mIndexTotalRead + ATotalPackageLength * 2);
									Log.i("", "------------mIndexTotalRead:" + mIndexTotalRead);
								}
							} else if (mIndexTotalRead >= MAX_EFFECTIVE_LENGTH
									&& mIndexTotal < MAX_EFFECTIVE_LENGTH) {
								mIndexTotalRead = checkAndConstructObject1(mDataReceiveTotal, mIndexTotalRead, mIndexTotalRead + ATotalPackageLength * 2);
								mIndexTotalRead = mIndexTotalRead - MAX_EFFECTIVE_LENGTH;
								Log.i("", "------------mIndexTotalRead:" + mIndexTotalRead);
							}
							if (mLastRead1 == mIndexTotalRead
									&& mLastTotal1 == mIndexTotal) {
								mBlockCount1++;
							} else {
								mBlockCount1 = 0;
							}
							mLastRead1 = mIndexTotalRead;
							mLastTotal1 = mIndexTotal;
							Log.i("", "blockCount1:" + mBlockCount1);
							if (mBlockCount1 >= mBlockMaxCount1) {
								Log.i("",
										"arrange block max, stop check data from bluetooth device");
								mReadFlag1 = false;
								try {
									mCheckResultTimer1.cancel();
								} catch (Exception e) {
									Log.i("", "--cancel check timer exception");
								} finally {
									mCheckResultTimer1 = null;
									mCheckResultTimerTask1 = null;
								}
							} else {
								Log.i("", "------------------read and total's index:"
										+ mIndexTotalRead + ", "
										+ mIndexTotal + ", blockCount:"
										+ mBlockCount1);
							}
						}
					}
				};
				// Set before scheduling so the first tick, 1 s later, already parses.
				mReadFlag1 = true;
				mCheckResultTimer1.scheduleAtFixedRate(mCheckResultTimerTask1, 1000, 16);

				mBTOutputStream.write(new byte[] {  });
			} catch (Exception e) {
				Log.i("", "write start cmd to device error");
			}
		} else if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2) {
			try {
				mReadThread = new BTReadThread(50);
				initRelevantProperty();
				mEnRead = true;
				if (!mReadThread.isAlive()) {
					mReadThread.start();
				}
				if (mTimerFree2 == null && mTaskFree2 == null) {
					mTimerFree2 = new Timer();
					mTaskFree2 = new TimerTask() {

						@Override
						public void run() {
							if (mFreeSignal2) {
								if (mBTOutputStream != null) {
									try {
										mBTOutputStream.write(mFreeCmd2, 0, mFreeCmd2.length);
										mWriteFreeCmdCount++;
										Log.i("", "-----------result write cmd blb receive" + mWriteFreeCmdCount);
									} catch (IOException e) {
										mFreeErrorCount2++;
										Log.i("", "-----------result free error blb receive");
										e.printStackTrace();
										if (mFreeErrorCount2 >= mFreeErrorMaxCount2) {
											mFreeSignal2 = false;
										}
										try {
											mTimerFree2.cancel();
										} catch (Exception e2) {
											Log.i("", "cancel free timer 2 exception");
										} finally {
											mTimerFree2 = null;
											mTaskFree2 = null;
										}
									}
								}
							}
						}

					};
					mTimerFree2.schedule(mTaskFree2, 1000, 4000);
				}
				mFreeSignal2 = true;

				// Same consumer logic as version 1, but it parses with checkAndConstructObject2.
				mCheckResultTimer2 = new Timer();
				mCheckResultTimerTask2 = new TimerTask() {

					@Override
					public void run() {
						if (mReadFlag2) {
							if (mIndexTotalRead < MAX_EFFECTIVE_LENGTH) {
								if (mIndexTotalRead < (mIndexTotal - ATotalPackageLength * 2)) {
									mIndexTotalRead = checkAndConstructObject2(mDataReceiveTotal, mIndexTotalRead, mIndexTotalRead + ATotalPackageLength * 2);
									Log.i("", "------------mIndexTotalRead:" + mIndexTotalRead);
								}
							} else if (mIndexTotalRead >= MAX_EFFECTIVE_LENGTH
									&& mIndexTotal < MAX_EFFECTIVE_LENGTH) {
								mIndexTotalRead = checkAndConstructObject2(mDataReceiveTotal, mIndexTotalRead, mIndexTotalRead + ATotalPackageLength * 2);
								mIndexTotalRead = mIndexTotalRead - MAX_EFFECTIVE_LENGTH;
								Log.i("", "------------mIndexTotalRead:" + mIndexTotalRead);
							}
							if (mLastRead2 == mIndexTotalRead
									&& mLastTotal2 == mIndexTotal) {
								mBlockCount2++;
							} else {
								mBlockCount2 = 0;
							}
							mLastRead2 = mIndexTotalRead;
							mLastTotal2 = mIndexTotal;
							Log.i("", "blockCount2:" + mBlockCount2);
							if (mBlockCount2 >= mBlockMaxCount2) {
								Log.i(Tag,
										"arrange block max, stop check data from bluetooth device");
								mReadFlag2 = false;
								try {
									mCheckResultTimer2.cancel();
								} catch (Exception e) {
									Log.i("", "----cancel check timer 2 exception");
								} finally {
									mCheckResultTimer2 = null;
									mCheckResultTimerTask2 = null;
								}
							} else {
								Log.i("", "------------------read and total's index:"
										+ mIndexTotalRead + ", "
										+ mIndexTotal + ", blockCount:"
										+ mBlockCount2);
							}
						}
					}
				};
				mReadFlag2 = true;
				mCheckResultTimer2.scheduleAtFixedRate(mCheckResultTimerTask2, 1000, 16);

				mBTOutputStream.write(new byte[] {  });
				mSendStartCmdHandler.sendEmptyMessageDelayed(SEND_START_CMD_TO_DEVICE_AVOID_EMPTY_DATA,
						800);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Producer thread: polls available() every 10 ms and hands data to readData. It ends on the
	 * first exception or when mEnRead is false.
	 */
	class BTReadThread extends Thread {
		private int wait = 50;

		public BTReadThread(int wait) {
			this.wait = wait;
		}

		public void run() {
			Log.w("loop", "enter capture thread");
			try {
				InputStream in = mBTInputStream;
				if (in != null) {
					while (mEnRead) {
						try {
							int available = in.available();
							if (available > 0) {
								readData(in);
							} else {
								sleep(10);
							}
						} catch (Exception e) {
							Log.e("", "-----exception read:" + e.getMessage());
							e.printStackTrace();
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private int mFreeErrorMaxCount1 = 30;
	private byte[] mFreeCmd1 = new byte[] { };
	private int mFreeErrorMaxCount2 = 30;
	private byte[] mFreeCmd2 = new byte[] {  };

	/**
	 * Ticks without progress before a check timer stops; at 16 ms per tick, 800 is about 12.8 s.
	 */
	private int mBlockMaxCount1 = 800;
	private int mBlockMaxCount2 = 800;

	boolean mFlagWrite;

	private int mDeviceVersionFlag = 0;
	/**
	 * Each read is capped at BUFFER_LENGTH - 20 = 780 bytes.
	 */
	int BUFFER_LENGTH = 800;
	byte[] mBuffer1 = new byte[BUFFER_LENGTH];
	int mBuffer1Pointer = 0;
	byte[] mBuffer2 = new byte[BUFFER_LENGTH];
	int mBuffer2Pointer = 0;
	/**
	 * mIndexTotal is the producer's write index into mDataReceiveTotal; mIndexTotalRead is the
	 * consumer's read index.
	 */
	private int mIndexTotal;
	private int mIndexTotalRead;
	/**
	 * Wrap point of the ring. The array is 2000 bytes longer, so writes that land just past 154000
	 * and 530-byte parse windows stay in bounds.
	 */
	private int MAX_EFFECTIVE_LENGTH = 154000;
	/**
	 * Step a parser advances after a frame, and half of each parse window.
	 */
	private int ATotalPackageLength = 265;
	private byte[] mDataReceiveTotal = new byte[156000];
	private byte[] mHead1 = {  };

	private byte[] mHead2 = { (byte) 0xAA, (byte) 0x58 };
	/**
	 * -1 means no valid version-2 frame has been seen yet.
	 */
	private int mLastCheckSequenceNum = -1;
	/**
	 * Counts frames carrying sequence 255; used only in logging.
	 */
	private int mCountOf255 = 0;

	/**
	 * Scans j from `from` to to - 265 for the two-byte header. A frame passes when the byte at
	 * j+264, XORed with bytes j+6..j+263, gives 0. It returns j + 265 after the first valid frame.
	 * Otherwise it returns to - 265, so a 0..530 window with no frame moves the read index to 265.
	 */
	private int checkAndConstructObject2(byte[] bytes, int from, int to) {
		for (int j = from; j < to - ATotalPackageLength; j++) {
			if (bytes[j] == mHead2[0] && bytes[j + 1] == mHead2[1]) {
				int dataCheckIndex = j + 264 - 1 + 1;
				byte checkBit = bytes[dataCheckIndex];
				for (int k = j + 5 + 1; k < dataCheckIndex; k++) {
					checkBit = (byte) (bytes[k] ^ checkBit);
				}
				// The sequence byte at j+2, read unsigned as 0..255.
				int sequenceNum = bytes[j + 2] & 0xff;
				Log.i(Tag, "---------checkBit:" + checkBit + ", sequence num:"
						+ sequenceNum);
				if (checkBit == 0) {
					if (mLastCheckSequenceNum == -1) {
						mLastCheckSequenceNum = sequenceNum & 0xff;
					} else {
						// The expected next number wraps modulo 256; after 255 the next is 0.
						if (sequenceNum == (mLastCheckSequenceNum + 1) % 256) {
							mLastCheckSequenceNum = sequenceNum;
						} else if (sequenceNum > (mLastCheckSequenceNum + 1) % 256) {
							// ask the device to resend each skipped frame
							int dValue = sequenceNum - (mLastCheckSequenceNum + 1) % 256;
							// Copied into finals so the timer tasks can capture them.
							final int lastCheckSequenceNumLostStartIndex = mLastCheckSequenceNum;
							for (int index = 1; index <= dValue; index++) {
								final int stride = index;
								new Timer().schedule(new TimerTask() {
									@Override
									public void run() {
										// Six-byte request: header, lost sequence number, a fixed
										// byte, the XOR of bytes 2 and 3, and a trailing byte. The
										// byte cast wraps 255 + 1 to 0.
										byte[] replyLostCmd = new byte[6];
										replyLostCmd[0] = (byte) 0xAA;
										replyLostCmd[1] = (byte) 0x58;
										replyLostCmd[2] = (byte) (lastCheckSequenceNumLostStartIndex + stride);
										replyLostCmd[3] = (byte) 0xFF;
										replyLostCmd[4] = (byte) (replyLostCmd[2] ^ replyLostCmd[3]);
										replyLostCmd[5] = (byte) 0xCB;
										try {
											mBTOutputStream.write(replyLostCmd);
										} catch (IOException e1) {
											Log.i("", "------write lost package exception");
											e1.printStackTrace();
										}
									}
								}, 6);
							}
							mLastCheckSequenceNum = sequenceNum;
						} else if (sequenceNum < (mLastCheckSequenceNum + 1) % 256) {

						}
					}
					if (sequenceNum == 255) {
						mCountOf255++;
					}

					// Copies 266 bytes starting at the header, one more than the step the parser
					// advances.
					mDataToConstructObject2 = new byte[ATotalPackageLength + 1];
					System.arraycopy(bytes, j, mDataToConstructObject2, 0, mDataToConstructObject2.length);
					String str = CompletePackageData.bytesToHexString(
							mDataToConstructObject2
							);
					mCompletePackageData2 = new CompletePackageData2(mDataToConstructObject2);
					Log.i("", "----------total package data in hex form:" + str
							+ ", sequenceNum:"
							+ mCompletePackageData2.getFrameSequence()
							+ ", mCount255:" + mCountOf255);
					// Posted only when a preview handler exists. Version-2 frames use code 612 and
					// version-1 frames use 611.
					if (InteractPreViewData.mHandlerPreView != null) {
						Message data = InteractPreViewData.mHandlerPreView.obtainMessage();
						data.what = 612;
						data.obj = mCompletePackageData2;
						data.arg1 = 0;
						InteractPreViewData.mHandlerPreView.sendMessage(data);
					}
					return j + ATotalPackageLength;
				}
				Log.i(Tag, "lyj test check data inappropriate data, index = "
						+ j);
			}
		}
		Log.i(Tag, "lyj test check data no head in this length from " + from
				+ "" + (to - ATotalPackageLength));
		return to - ATotalPackageLength;
	}

	/**
	 * Needs the three-byte header mHead1. The length is big-endian at j+4 and j+5, so bytes 0x01,
	 * 0x02 give 258. The frame is length + 7 bytes, from j through the checksum byte at j + 6 +
	 * length. The bound check skips headers whose frame would run past the array.
	 */
	private int checkAndConstructObject1(byte[] bytes, int from, int to) {
		for (int j = from; j < to - ATotalPackageLength; j++) {
			if (bytes[j] == mHead1[0] && bytes[j + 1] == mHead1[1]
					&& bytes[j + 2] == mHead1[2]) {
				int totalLength = ((bytes[j + 4] & 0xff) << 8) + (bytes[j + 5] & 0xff);
				Log.i(Tag, "-------getLength:" + totalLength + "length 0:"
						+ bytes[j + 4] + ", length 1:" + bytes[j + 5]);
				if (totalLength < 0 || totalLength + 7 > bytes.length - j) {
					Log.i(Tag, "lyj test check data inappropriate data, index = "
							+ j);
					continue;
				}
				int dataCheckIndex = j + 5 + totalLength + 1;
				byte checkBit = bytes[dataCheckIndex];
				// Every frame byte from the header up to the checksum is XORed with it; a valid
				// frame gives 0.
				for (int k = j; k < dataCheckIndex; k++) {
					checkBit = (byte) (bytes[k] ^ checkBit);
				}
				Log.i(Tag, "---------checkBit:" + checkBit);
				if (checkBit == 0) {
					mDataToConstructObject1 = new byte[totalLength + 7];
					for (int k = 0, index = j; k < totalLength + 7; k++, index++) {
						mDataToConstructObject1[k] = bytes[index];
					}
					String str = CompletePackageData.bytesToHexString(
							mDataToConstructObject1
							);
					Log.i("", "----------total package data in hex form:" + str);
					mCompletePackageData1 = new CompletePackageData(mDataToConstructObject1);
					if (InteractPreViewData.mHandlerPreView != null) {
						Message data = InteractPreViewData.mHandlerPreView.obtainMessage();
						data.what = 611;
						data.obj = mCompletePackageData1;
						data.arg1 = 0;
						InteractPreViewData.mHandlerPreView.sendMessage(data);
					}
					// Advances by the fixed 265 whatever the decoded length was.
					return j + ATotalPackageLength;
				}
				Log.i(Tag, "lyj test check data inappropriate data, index = "
						+ j);
			}
		}
		Log.i(Tag, "lyj test check data no head in this length from " + from
				+ "" + (to - ATotalPackageLength));
		return to - ATotalPackageLength;
	}

	private byte[] mDataToConstructObject1;
	private byte[] mDataToConstructObject2;
	private CompletePackageData mCompletePackageData1;
	private CompletePackageData2 mCompletePackageData2;

	/**
	 * Order matters: release per-version state, stop the version reader, close the socket again in
	 * case the version was never found, drop the pending retry, then unregister. Unregistering a
	 * receiver that is not registered throws IllegalArgumentException, which is why it sits in a
	 * try.
	 */
	public void destroy() {
		releaseReadWriteRelevantProperty();
		// Before the version is known, the version reader and the link are still open.
		mReadVersionFlag = false;
		closeSocket();
		if (mSendStartCmdHandler != null && mSendStartCmdHandler.hasMessages(SEND_START_CMD_TO_DEVICE_AVOID_EMPTY_DATA)) {
			mSendStartCmdHandler.removeMessages(SEND_START_CMD_TO_DEVICE_AVOID_EMPTY_DATA);
		}
		try {
			mContext.unregisterReceiver(mBTReceiver);
		} catch (Exception e) {
			Log.i("", "unregister receiver of bluetooth error, just ignore this exception");
		}
	}

	/**
	 * Reads up to 300 bytes once. AA 55 86 marks version 2 and AA 55 AA marks version 1; the first
	 * marker found wins.
	 */
	private void readVersionData(InputStream source) {
		Log.i("", "----read versionData:");
		byte[] versionMsg = new byte[300];
		try {
			int length = source.read(versionMsg);
			String versionStr = bytesToHexString(versionMsg, length);
			Log.i("", "----version msg:" + versionStr);
			for (int i = 0; i < length - 3; i++) {
				if (versionMsg[i] == (byte) 0xAA
						&& versionMsg[i + 1] == (byte) 0x55
						&& versionMsg[i + 2] == (byte) 0x86) {
					Log.i("", "---2.0 remote device is connected");
					mDeviceVersionFlag = REMOTE_DEVICE_VERSION_2;
					break;
				} else if (versionMsg[i] == (byte) 0xAA
						&& versionMsg[i + 1] == (byte) 0x55
						&& versionMsg[i + 2] == (byte) 0xAA) {
					Log.i("", "---1.0 remote device is connected");
					mDeviceVersionFlag = REMOTE_DEVICE_VERSION_1;
					break;
				}
			}
			// Cleared after a single read whatever matched, so the version thread ends. A null
			// mReadVersionThread lets judgeRemoteDeviceVersion probe again.
			mReadVersionFlag = false;
			mReadVersionThread = null;
			// Only a recognised version is published globally and schedules the start 400 ms
			// later.
			if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_1
					|| mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2) {
				AppBluetoothMsg.g_remoteDeviceVersion = mDeviceVersionFlag;
				mSendStartCmdHandler.sendEmptyMessageDelayed(SEND_START_CMD_TO_DEVICE,
						400);
			}
		} catch (Exception e) {
			Log.i("", "----read version msg error");
		}
	}

	/**
	 * Alternates two staging arrays. mFlagWrite flips only when a read returned bytes. Each chunk
	 * is copied into the ring at once, so the alternation only picks which array is reused.
	 */
	private void readData(InputStream source) {
		Log.i("", "------read data from device");
		if (!mFlagWrite) {
			Log.i("", "-----read one");
			try {
				mBuffer1Pointer = source.read(mBuffer1, 0, mBuffer1.length
						- 20);
				Log.i("", "-----read one" + mBuffer1Pointer);
			} catch (IOException e) {
				Log.i("exception:", e.toString());
				e.printStackTrace();
			}
			if (mBuffer1Pointer > 0) {
				mFlagWrite = !mFlagWrite;
				dealReceiveData(mBuffer1, mBuffer1Pointer);
				String str = bytesToHexString(mBuffer1, mBuffer1Pointer);
				Log.i("", "------------result1:" + str + ", realLen:"
						+ mBuffer1Pointer);
				mBuffer1Pointer = 0;
			}
		} else {
			Log.i("", "-----read two");
			try {
				mBuffer2Pointer = source.read(mBuffer2,
						0, mBuffer2.length - 20);
				Log.i("", "-----read two:" + mBuffer2Pointer);
			} catch (IOException e) {
				Log.i("", e.toString());
				e.printStackTrace();
			}
			if (mBuffer2Pointer > 0) {
				mFlagWrite = !mFlagWrite;
				dealReceiveData(mBuffer2, mBuffer2Pointer);
				String str = bytesToHexString(mBuffer2, mBuffer2Pointer);
				Log.i("", "------------result2:" + str + ", realLen:"
						+ mBuffer2Pointer);
				mBuffer2Pointer = 0;
			}
		}
	}

	/**
	 * The first branch appends normally. The second, up to 154530, also mirrors each byte 154000
	 * lower. For example, at 154100 with 300 bytes, the data goes to 154100..154399 and to
	 * 100..399. The third branch wraps the index down by 154000 before appending.
	 */
	public void dealReceiveData(byte[] bytes, int length) {
		bytesToHexString(bytes, length);
		Log.i("", "-----write index:" + mIndexTotal);
		if (mIndexTotal < MAX_EFFECTIVE_LENGTH) {
			for (int j = 0; j < length; j++) {
				mDataReceiveTotal[mIndexTotal + j] = bytes[j];
			}
			mIndexTotal += length;
		} else if (mIndexTotal < MAX_EFFECTIVE_LENGTH + ATotalPackageLength
				* 2) {
			for (int j = 0; j < length; j++) {
				mDataReceiveTotal[mIndexTotal + j] = bytes[j];
				mDataReceiveTotal[mIndexTotal + j - MAX_EFFECTIVE_LENGTH] = bytes[j];
			}
			mIndexTotal += length;
		} else {
			mIndexTotal = mIndexTotal - MAX_EFFECTIVE_LENGTH;
			for (int j = 0; j < length; j++) {
				mDataReceiveTotal[mIndexTotal + j] = bytes[j];
			}
			mIndexTotal += length;
		}
	}

	/**
	 * Byte-wise CRC-16 with polynomial 0x1021 and seed 0. Each step swaps the bytes, XORs in the
	 * data byte, then folds with shifts 4, 12 and 5, masking to 16 bits.
	 */
	private static int calCrc16Tool(byte[] source, int startIndex, int length) {
		int crc = 0;
		for (int i = startIndex; i < startIndex + length; i++) {
			crc = (((crc & 0xFFFF) >> 8 | (crc & 0xFFFF) << 8) & 0xFFFF & 0xFFFF ^ source[i]
					& 0xFF)
					& 0xFFFF;
			crc = ((crc & 0xFFFF & 0xFF) >> 4 ^ crc) & 0xFFFF;
			crc = ((crc & 0xFFFF) << 12 ^ crc) & 0xFFFF;
			crc = ((crc & 0xFFFF & 0xFF) << 5 ^ crc) & 0xFFFF;
		}
		return crc;
	}

	/**
	 * 方法描述：byte数组转16进制的String表示
	 * 
	 * @param src byte类型数组
	 * @return: String字符串
	 */
	public static String bytesToHexString(byte[] src, int len) {
		StringBuilder stringBuilder = new StringBuilder();
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < len; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

}
