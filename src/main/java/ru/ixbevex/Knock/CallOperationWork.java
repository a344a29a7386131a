/*
 * Runs a background UDP exchange with one server. run() opens a socket connected to ipAddrServer
 * on port 50001 and builds one system packet from openid and a hash of the current time. It then
 * loops until setStopThread(true), resending that packet every five seconds and polling for
 * replies in between. Replies of exactly 735 bytes are parsed into mSystemTPacketFAnswer. Callers
 * must fill ipAddrServer and openid before start(), because run() reads both only when it begins.
 */
package ru.ixbevex.Knock;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;

public class CallOperationWork extends Thread {
    /**
     * Static, so one Context is shared by every instance; it is set through setContext.
     */
    private static Context context;

    public static Boolean FlagApp = false;
    private boolean stopThread = false;
    public byte[] TPacket;
    /**
     * IPv4 address of the server, four bytes, read by LisenConnect when the thread starts.
     */
    public byte[] ipAddrServer = new byte[4];
    public  String openid = "";
    TPacketF mSystemTPacketFAnswer = new TPacketF();
    TPacketF mSystemTPacketF = new TPacketF();

    private DatagramSocket datagramSocket = null;
    private DatagramPacket pack = new DatagramPacket(new byte[8096], 8096);
    private static final int DestPort = 50001;




    /**
     * Only ends the outer loop of run(). The flag is checked after a full round of 11 receive
     * attempts, so stopping can take about 5.5 s (11 × 500 ms) plus a send.
     */
    public void setStopThread(boolean stopThread) {
        this.stopThread = stopThread;
    }




    final String LOG_TAG = "MyLogs [CallOperationWork]";

    public CallOperationWork() {

    }




    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        CallOperationWork.context = context;

    }


    /**
     * Creates a socket with a 500 ms receive timeout and connects it to ipAddrServer:50001, so
     * later sends and receives use only that server. Returns false and logs the cause if the
     * socket fails or the address is neither 4 nor 16 bytes.
     */
    public synchronized boolean LisenConnect() {
        boolean true_connect = true;
        Log.d(LOG_TAG, "[LisenConnect] [" + Arrays.toString(ipAddrServer) + "]");
        try {
            datagramSocket = new DatagramSocket();
            datagramSocket.setBroadcast(false);
            datagramSocket.setSoTimeout(500);
            datagramSocket.connect(InetAddress.getByAddress(ipAddrServer), DestPort);
        } catch (SocketException e) {
            true_connect = false;
            Log.d(LOG_TAG, "[LisenConnect] DatagramSocket Error [" + e.getMessage() + "]");
        } catch (UnknownHostException e) {
            true_connect = false;
            Log.d(LOG_TAG, "[LisenConnect] DatagramSocket UnknownHostException [" + e.getMessage() + "]");
        }

        return true_connect;
    }



    /**
     * Does nothing when no socket was created.
     */
    public synchronized void LisenDisconnect() {
        if (datagramSocket != null) {
            datagramSocket.disconnect();
            datagramSocket.close();
        }

    }


    @Override
    public void run() {
        // Because this starts at the current time, the first send happens about five seconds after
        // the loop starts, not at once.
        long endTime = System.currentTimeMillis();
        if (LisenConnect()) {

            // If GetByteBuffer throws, the error is logged and this fresh 735-byte array is sent
            // in its place.
            byte[] dataByteSystem = new byte[735];
            HashText mHashText = new HashText();
            Date date = new Date();
            String strhash=mHashText.HashText512(date.toString() + openid, openid);

            mSystemTPacketF.SetFUidm(strhash);
            mSystemTPacketF.SetFDest("");
            mSystemTPacketF.SetFOpenId(openid);
            mSystemTPacketF.setSumpack(1);
            mSystemTPacketF.setNumpack(1);
            mSystemTPacketF.typepack = 0;
            mSystemTPacketF.SetFMestext("");
            mSystemTPacketF.SetDateSend(date);
            try {
                try {
                    dataByteSystem = mSystemTPacketF.GetByteBuffer();
                } catch (Exception e) {
                    Log.d(LOG_TAG, "[doInBackground] error  mTPacketF.GetByteBuffer() [" + e.getMessage() + "]");
                }
            } catch (Throwable e) {

                throw e;
            }
            Boolean blFound = false;
            DatagramPacket dp = new DatagramPacket(dataByteSystem, dataByteSystem.length);
            while (!stopThread) {
                // resend the system packet every 5 seconds
                if (endTime < System.currentTimeMillis() - 5000) {
                    endTime = System.currentTimeMillis();
                    try {
                        datagramSocket.send(dp);
                    } catch (Exception e) {
                        Log.d(LOG_TAG, "[error send [" + e.getMessage() + "]");
                    }
                }

                int cnt_try = 0;
                // cnt_try runs from 1 to 11, so each outer pass makes 11 receive attempts of up to
                // 500 ms each.
                while (cnt_try <= 10) {
                    cnt_try++;
                    try {
                        datagramSocket.receive(pack);
                    } catch (IOException e) {
                        // A timeout is the normal result of an idle poll and is not logged; other
                        // I/O errors are.
                        if (!"Poll timed out".equals(e.getMessage())) {
                            Log.d(LOG_TAG, "[error receive [" + e.getMessage() + "]");
                        }
                    }

                    // receive() sets the packet's length to the datagram size, so only a 735-byte
                    // reply is parsed. After a timeout the length stays as it was.
                    if (pack != null && pack.getLength() == 735) {
                        mSystemTPacketFAnswer.SetByteBuffer(pack.getData());
                        byte sys_typepack = mSystemTPacketFAnswer.typepack;

                        // A fresh 8096-byte packet is needed because receive() shrinks the
                        // packet's length to the last datagram, which would cap the next read at
                        // 735 bytes.
                        pack = new DatagramPacket(new byte[8096], 8096);
                    }
                }

            }
            LisenDisconnect();
        }
        Log.d(LOG_TAG, "[run] Завершили слушать");


    }




}
