/*
 * Keeps ten best-score slots in memory and mirrors them as forty bytes, ten big-endian ints, in
 * record 1 of the record store named in the GameCanvas settings. The single instance loads on
 * first use, and recordScore raises one slot and rewrites the whole array. The store is opened
 * lazily through getStore and closed after each load or save, so every access reopens it.
 */
package com.valroto.line;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.GameCanvas;
import unnamed.Log;

public final class ScoreStore {
	private static ScoreStore instance = null;

	private int[] scores = new int[10];

	private String storeName = "";

	private RecordStore store = null;

	public static ScoreStore getInstance() {
		if (instance == null) {
			instance = new ScoreStore();
			instance.load();
		}
		return instance;
	}

	public final void load() {
		openStore();
		try {
			// An empty store gets the current array, still all zero, written as its first record,
			// which RMS numbers 1, so later reads and setRecord(1) find it.
			if (getStore().getNumRecords() == 0) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				for (int i = 0; i < scores.length; i++) {
					dos.writeInt(scores[i]);
				}
				byte[] data = baos.toByteArray();
				getStore().addRecord(data, 0, data.length);
				return; // 创建新的
			}
			// 读取最佳成绩
			int recordId = 1;
			byte[] data = getStore().getRecord(recordId);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			for (int i = 0; i < scores.length; i++) {
				scores[i] = dis.readInt();
			}
		} catch (Exception ex) {
		} finally {
			// Read errors are swallowed, leaving the slots at zero, and the store is closed
			// whether or not reading worked.
			closeStore();
		}
	}

	/**
	 * type indexes the array directly, so it must be 0 to 9. The value is kept only if higher: a
	 * slot at 150 stays 150 for 120, yet the array is written back either way.
	 */
	public final boolean recordScore(int type, int value) {
		if (value > scores[type]) {
			scores[type] = value;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			for (int i = 0; i < scores.length; i++) {
				dos.writeInt(scores[i]);
			}
			dos.flush();
			byte[] data = baos.toByteArray();
			getStore().setRecord(1, // 需要修改的记录
					data, 0, data.length);
			closeStore();
			return false;
		} catch (Exception e) {
			Log.error("saveRms", e);
			return false;
		}
	}

	private ScoreStore() {
		storeName = GameCanvas.getInstance().getStoreName();
	}

	private void openStore() {
		if (storeName == null || storeName.length() < 2) { // RMS名称检查
			throw new IllegalArgumentException("Rms 库名未设置 或者 库名长度 <2");
		}
		try {
			if (store != null) {
				return;
			}
			// 当创建为 true 时 如果不存在指定名称的仓库，则创建它 并返回该仓库
			store = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreNotOpenException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}

	private void closeStore() {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreNotOpenException ex) {
				ex.printStackTrace();
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}
			store = null;
		}
	}

	private RecordStore getStore() {
		if (store == null) {
			openStore();
		}
		return store;
	}

	public final int getScore(int type) {
		return scores[type];
	}
}
