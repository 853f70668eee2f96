/*
 * Runs one reader command on a worker thread and reports its result through a Handler. It first
 * polls the static ready flag every 20 ms, then advances the shared ReaderCommand.counter used as
 * the frame sequence. Next it calls the ReaderCommand method chosen by the command code and reads
 * ReaderCommand.lastResponse afterwards. It posts a Message whose what equals the command code,
 * carrying a Bundle with booValue or strValue and bArrayValue.
 */
package com.fenvetix.f.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenvetix.reader.Session;
import com.fenvetix.reader.protocol.ReaderCommand;

public class CommandTask implements Runnable {
	private int command;
	private byte[] payload;
	private Handler handler;
	/**
	 * Static, so one flag gates every task, and run blocks until other code sets it true.
	 */
	public static boolean ready;

	public CommandTask(int command, byte[] payload, Handler handler) {
		this.command = command;
		this.payload = payload;
		this.handler = handler;
	}

	@Override
	public void run() {
		synchronized (this) {
			while (!ready) {
				try {
					// The task waits on its own monitor, so the wait simply times out. An
					// interrupt is printed and the loop keeps polling.
					this.wait(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		ReaderCommand.counter++;
		// The counter wraps from 255 back to 1, so after the first wrap it never returns to 0.
		if (ReaderCommand.counter > 255) {
			ReaderCommand.counter = 1;
		}

		Message msg = new Message();
		Bundle bundle = new Bundle();
		Message msg2;

		switch (command) {
		// The worker thread is posted with what = 10 before the blocking call, so the handler
		// holds it while the call runs. The result message is sent only if Session.connection is
		// non-null.
		case 5:
			// hand the worker thread to the handler before the blocking call
			msg.what = 10;
			msg.obj = Thread.currentThread();
			handler.sendMessage(msg);

			boolean hasResponse = ReaderCommand
					.processUartResponses(ReaderCommand.counter);
			byte bArray[] = ReaderCommand.lastResponse;
			if (Session.connection != null) {
				bundle.putBoolean("booValue", hasResponse);
				bundle.putByteArray("bArrayValue", bArray);

				msg2 = new Message();
				msg2.what = 5;
				msg2.obj = bundle;
				handler.sendMessage(msg2);
			}

			break;

		case 4:
			boolean acked = ReaderCommand.requestAck(ReaderCommand.counter);
			byte[] ackResponse = ReaderCommand.lastResponse;
			bundle.putBoolean("booValue", acked);
			bundle.putByteArray("bArrayValue", ackResponse);

			msg.what = 4;
			msg.obj = bundle;
			handler.sendMessage(msg);

			break;

		case 6:
			String infomation = ReaderCommand
					.readCardInfo(ReaderCommand.counter);
			byte[] received = ReaderCommand.lastResponse;

			bundle.putString("strValue", infomation);
			bundle.putByteArray("bArrayValue", received);

			msg.what = 6;
			msg.obj = bundle;
			handler.sendMessage(msg);

			break;

		case 130:
			// A separate Message carries the thread, because msg is reused below for the result.
			msg2 = new Message();
			msg2.what = 10;
			msg2.obj = Thread.currentThread();
			handler.sendMessage(msg2);

			String ret = ReaderCommand.readDeviceStatus(ReaderCommand.counter);
			byte[] response = ReaderCommand.lastResponse;
			bundle.putString("strValue", ret);
			bundle.putByteArray("bArrayValue", response);

			msg.what = 130;
			msg.obj = bundle;
			handler.sendMessage(msg);
			break;

		case 129:
			// Only payload[0] is sent. With a null payload no result message is posted.
			if (payload != null) {
				boolean ok = ReaderCommand.sendCommand129(payload[0],
						ReaderCommand.counter);
				byte[] response2 = ReaderCommand.lastResponse;
				bundle.putBoolean("booValue", ok);
				bundle.putByteArray("bArrayValue", response2);

				msg.what = 129;
				msg.obj = bundle;
				handler.sendMessage(msg);
			}
			break;

		case 7:
			ReaderCommand.sendCommand7(ReaderCommand.counter);
			// Posts an empty message with no result data.
			handler.sendEmptyMessage(7);
			break;

		// Unknown codes still advance the counter but post nothing.
		default:
			break;
		}

	}

}
