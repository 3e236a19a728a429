/*
 * Keeps one shared TCP connection to a game controller. It sends the controller protobuf commands
 * for camera changes, movement, payment, reservations, support calls and auth, and turns framed
 * replies into listener callbacks. Every outgoing message is a protobuf body that getStream wraps
 * in an 8-byte header of body length and message id, and that send writes on a fresh thread.
 * connectSocket must follow setIP: it arms the isOnCraning flag, opens the socket with retries,
 * then starts the receive thread, which reassembles frames, updates counters such as waiting and
 * viewing people, and calls the SocketReceiveListener. closeSocket ends the session, clearing both
 * listeners and the flag that keeps the receive loop alive.
 */
package com.valnorex.rakuten.helper;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Game;
import com.valnorex.rakuten.Service.MQTTService;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.PaymentType;
import com.valnorex.rakuten.protobuff.Messages;
import com.valnorex.rakuten.utils.Infomation;
import com.valnorex.rakuten.utils.UtilLog;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SocketHelper {

    /**
     * Camera indexes sent as camera_index in ChangeCamera and kept in CAMERA_INDEX; moveJoyStick
     * remaps directions only while VIDEO_DIV_SIDE is active.
     */
    public static final int VIDEO_DIV_FRONT = 0;
    public static final int VIDEO_DIV_SIDE = 1;
    public static final int VIDEO_DIV_BIRD = 2;
    /**
     * Keeps the receive loop running; set true by setInit (from setIP and connectSocket) and false
     * by closeSocket. It is volatile so the receive thread sees a change made on another thread.
     */
    public volatile boolean isOnCraning = false;
    /**
     * Target host and port for connectSocket; the port is held as text and converted to an int
     * only when the socket is opened.
     */
    public String controller_ip = "", controller_port = "0";
    /**
     * Counts kept as text and filled on the receive thread from AUTH_MESSAGE, RESERVATION_RESPONSE
     * and SESSION replies, where SESSION statuses 301 and 501 store the message text itself.
     */
    public String viewing_people = "";
    public String wait_people = "";
    public String wait_number = "";
    /**
     * Set only when AUTH_MESSAGE carries the optional continue_remaining_time field; otherwise it
     * keeps its earlier value.
     */
    public int continue_remainingTime = 0;
    /**
     * Message ids written into the frame header: 12 for PayRequest and 4 for AuthRequest. 16 is
     * both the type reported to the receive listener when the connection drops and the id used for
     * SupportRequest frames.
     */
    public static final int PAYMENT_REQUEST_VALUE = 12;
    public static final int CLOSE_SOCKET = 16;
    public static final int AUTH_REQUEST_VALUE = 4;

    public static final String CP_CHARGE_REQUEST = "CP_CHARGE_REQUEST";

    /**
     * closeSocket drops both listeners, so a caller must set them again for each session.
     */
    private SocketConnectListener socketConnectListener;
    private SocketReceiveListener socketReceiveListener;

    /**
     * Indexed by message id, with each entry prefixed by its own index, covering ids 0 to 17; the
     * receive switch does not consult it.
     */
    public static final String[] MESSAGE_TYPE_ID_NAME = {
            "0:not defined Message",
            "1:MACHINE_STATUS_VALUE",
            "2:PROCESS_MESSAGE_VALUE",
            "3:ERROR_MESSAGE_VALUE",
            "4:not defined Message",
            "5:AUTH_MESSAGE_VALUE",
            "6:not defined Message",
            "7:not defined Message",
            "8:CHANGE_CAMERA_VALUE",
            "9:MOVE_VALUE",
            "10:EXIT_VALUE",
            "11:SESSION_VALUE",
            "12:not defined Message",
            "13:PAYMENT_RESPONSE_VALUE",
            "14:RESERVATION_REQUEST_VALUE",
            "15:RESERVATION_RESPONSE_VALUE",
            "16:CLOSE_SOCKET",
            "17:SUPPORT_RESPONSE_VALUE",
    };
    /**
     * Side-camera direction remaps filled in the static block. LEFT turns each of the eight
     * directions a quarter turn counter-clockwise (UP to LEFT, LEFT to DOWN), and RIGHT turns them
     * a quarter turn clockwise (UP to RIGHT). A lookup of any other key returns null.
     */
    private static HashMap<String, String> JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT = new HashMap<>();
    private static HashMap<String, String> JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT = new HashMap<>();
    /**
     * Current receive thread; replaced on each connectReceiver call.
     */
    private Thread receiveThread = null;
    /**
     * Last camera chosen through the camera methods or setCameraIndex; closeSocket resets it to
     * front.
     */
    private int CAMERA_INDEX = 0;
    /**
     * Counts failed connect attempts across the recursive retries in connectSocket; cleared on
     * success or after giving up.
     */
    private int retryConnetCount;
    private Context context;
    private Globals globals;
    /**
     * Volatile because the connect thread assigns it, closeSocket nulls it, and the send and
     * receive threads read it.
     */
    public volatile Socket socket;

    /**
     * Single shared instance; the context passed on the first getInstance call is the one kept for
     * the helper's lifetime.
     */
    private static SocketHelper mInstance;

    static {
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT = new HashMap<>();
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT = new HashMap<String, String>();
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT = new HashMap<>();

        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("LEFT_UP", "LEFT_DOWN");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("UP", "LEFT");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("RIGHT_UP", "LEFT_UP");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("LEFT", "DOWN");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("RIGHT", "UP");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("LEFT_DOWN", "RIGHT_DOWN");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("DOWN", "RIGHT");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("RIGHT_DOWN", "RIGHT_UP");

        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("LEFT_UP", "RIGHT_UP");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("UP", "RIGHT");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("RIGHT_UP", "RIGHT_DOWN");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("LEFT", "UP");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("RIGHT", "DOWN");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("LEFT_DOWN", "LEFT_UP");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("DOWN", "LEFT");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("RIGHT_DOWN", "LEFT_DOWN");
    }


    /**
     * Private so instances come only from getInstance.
     */
    private SocketHelper(Context context) {
        this.context = context;
        globals = Globals.getInstance(context);
        retryConnetCount = 0;
    }

    /**
     * Creates the instance lazily on the first call; later calls return it and ignore their
     * context argument.
     */
    public static SocketHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SocketHelper(context);
        }
        return mInstance;
    }


    /**
     * Builds one outgoing frame: the body length as a 4-byte little-endian fixed32, the message id
     * as another fixed32, then the raw body. Example: a 10-byte body with id 9 gives 18 bytes, 0A
     * 00 00 00, 09 00 00 00, then the body, which is the layout the receive loop parses with
     * readFixed32. Each write catches its own IOException, so a failed step is logged and the rest
     * still run.
     */
    private ByteArrayOutputStream getStream(byte[] body, int msg_id) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        CodedOutputStream stream = CodedOutputStream.newInstance(baos);
        try {
            stream.writeFixed32NoTag(body.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            stream.writeFixed32NoTag(msg_id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            stream.writeRawBytes(body);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // CodedOutputStream buffers internally, so without this flush baos could hold only
            // part of the frame, or nothing.
            stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos;
    }
    /**
     * Same layout except the id is written with writeStringNoTag, a varint length followed by the
     * UTF-8 bytes, so the header length depends on the id string rather than being a fixed 8
     * bytes.
     */
    private ByteArrayOutputStream getStream(byte[] body, String msg_id) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        CodedOutputStream stream = CodedOutputStream.newInstance(baos);
        try {
            stream.writeFixed32NoTag(body.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            stream.writeStringNoTag(msg_id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            stream.writeRawBytes(body);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos;
    }

    /**
     * Arms the receive loop and clears the stored auth key through Activity_Game.setAuth; the
     * AUTH_MESSAGE reply sets it again.
     */
    private void setInit() {
        isOnCraning = true;
        Activity_Game.setAuth("");
    }

    /**
     * Switches the controller to the overhead view. CAMERA_INDEX is updated before sending, so
     * later joystick input is not remapped; the video spec is always 0 here and in the other two
     * camera methods.
     */
    public void cameraBird() {
        if (socket == null) {
            return;
        }
        CAMERA_INDEX = VIDEO_DIV_BIRD;
        UtilLog.info("cameraBird");
        int DEFAULT_VIDEO_SPEC = 0;
        Messages.ChangeCamera.Builder obj_out = Messages.ChangeCamera.newBuilder();
        obj_out.setAuthKey(Activity_Game.getAuth());
        obj_out.setCameraIndex(VIDEO_DIV_BIRD);
        obj_out.setVideoSpec(DEFAULT_VIDEO_SPEC);
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, 8);
        send(baos.toByteArray());
    }

    /**
     * Sends ChangeCamera (id 8) with index 0, which also stops moveJoyStick from remapping
     * directions.
     */
    public void cameraFront() {
        if (socket == null) {
            return;
        }
        UtilLog.info("cameraFront");
        CAMERA_INDEX = VIDEO_DIV_FRONT;
        int DEFAULT_VIDEO_SPEC = 0;
        Messages.ChangeCamera.Builder obj_out = Messages.ChangeCamera.newBuilder();
        obj_out.setAuthKey(Activity_Game.getAuth());
        obj_out.setCameraIndex(VIDEO_DIV_FRONT);
        obj_out.setVideoSpec(DEFAULT_VIDEO_SPEC);
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, 8);
        send(baos.toByteArray());
    }

    /**
     * Selecting the side camera makes moveJoyStick rotate directions through the keymaps.
     */
    public void cameraSide() {
        if (socket == null) {
            return;
        }
        CAMERA_INDEX = VIDEO_DIV_SIDE;
        UtilLog.info("cameraSide");
        int DEFAULT_VIDEO_SPEC = 0;
        Messages.ChangeCamera.Builder obj_out = Messages.ChangeCamera.newBuilder();
        obj_out.setAuthKey(Activity_Game.getAuth());
        obj_out.setCameraIndex(VIDEO_DIV_SIDE);
        obj_out.setVideoSpec(DEFAULT_VIDEO_SPEC);
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, 8);
        send(baos.toByteArray());
    }

    /**
     * Tears down the session from any thread. It hides a visible progress view on a non-finishing
     * Activity_Base, closes the socket, tells the connect listener once, then drops both
     * listeners, stops the receive loop and returns the camera to front. The receive thread calls
     * it when its loop ends, and connectSocket calls it on failure.
     */
    public void closeSocket() {
        UtilLog.info("Armiwa closeSocket");
        UtilLog.printCaller("closeSocket");

        if (context instanceof Activity_Base) {
            if (!((Activity_Base) context).isFinishing() && ((Activity_Base) context).isShowingProgress()) {
                ((Activity_Base) context).dismissViewProgress();
            }
        }
        if (socket != null) {
            if (!socket.isClosed()) {
                try {
                    // The field is nulled only when close returns normally; a socket that was
                    // already closed stays referenced, and send's worker thread skips it because
                    // it checks isClosed.
                    socket.close();
                    socket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The listener is called before being cleared so the screen learns of the disconnect; once
        // cleared, later sends on a null socket notify nobody.
        if (socketConnectListener != null) {
            socketConnectListener.onSocketCutConnect();
        }
        socketReceiveListener = null;
        socketConnectListener = null;
        // Clearing the flag lets the receive loop exit after its current read returns.
        isOnCraning = false;
        CAMERA_INDEX = 0;
    }

    /**
     * Starts the thread that reads the socket and dispatches messages; connectSocket calls it
     * right after the socket opens and before the success callback.
     */
    public void connectReceiver() {
        UtilLog.info("Enter to receive loop");
        // An older receive thread is interrupted before being replaced; the new thread does not
        // wait for it to finish.
        if (receiveThread != null) {
            if (receiveThread.isAlive()) {
                receiveThread.interrupt();
            }
        }
        receiveThread = new Thread() {
            @Override
            public void run() {
                // Holds bytes received but not yet consumed as whole frames. It is local to this
                // thread, so a partial frame never carries over to a new connection.
                byte[] readBuffer = null;
                while (isOnCraning) {
                    try {

                        // Status 0 is passed here, and the loop then restarts without reading.
                        if (socket == null) {
                            UtilLog.info("Socket is null @ recv loop");
                            if (socketReceiveListener != null) {
                                socketReceiveListener.onReceived(CLOSE_SOCKET, 0, null);
                            }
                            //socket이 close되었음을 종료된 화면에 알려주어야 하므로 Close_socket차리할 수 있도록 콜백 호출해준다
                            continue;
                        }
                        // Reads at most 1024 bytes per call; a larger frame is assembled over
                        // several reads in readBuffer.
                        byte[] buffer = new byte[1024];
                        InputStream is = socket.getInputStream();

                        UtilLog.info("socket Wait to receive a message...");
                        int readCount = is.read(buffer);
                        UtilLog.info("readByteCount:" + readCount);
                        if (readCount > 0) {
                            if (readBuffer == null) {
                                // The first chunk is copied alone. Later chunks are appended to
                                // the leftover bytes: for example, 5 leftover bytes plus a
                                // 1024-byte read give a 1029-byte readBuffer.
                                readBuffer = new byte[readCount];
                                System.arraycopy(buffer, 0, readBuffer, 0, readCount);
                            } else {
                                byte[] pooled = new byte[readBuffer.length + readCount];
                                System.arraycopy(readBuffer, 0, pooled, 0, readBuffer.length);
                                System.arraycopy(buffer, 0, pooled, readBuffer.length, readCount);
                                readBuffer = pooled;
                            }

                            UtilLog.info("readBuffer.length:" + readBuffer.length);
                            // Parses as many complete frames as readBuffer holds; 8 bytes, the
                            // header alone, is the smallest possible frame.
                            while (readBuffer != null && readBuffer.length >= 8) {
                                CodedInputStream stream = CodedInputStream.newInstance(readBuffer);
                                // Reads the little-endian length first and checks the total before
                                // reading the id. Example: a 20-byte readBuffer that starts with
                                // length 5 gives a total of 13, so one frame is taken and 7 bytes
                                // remain; 7 is under 8, so the loop stops and waits for more
                                // input.
                                int msglen = stream.readFixed32();
                                UtilLog.info("TCP stream check. msglen:" + msglen);
                                int msglentotal = msglen + 8;
                                // For an incomplete frame, every byte is kept, including the
                                // header already read, because the next pass creates a new
                                // CodedInputStream that starts again at offset 0.
                                if (readBuffer.length < msglentotal) {
                                    UtilLog.info("RECV 3:");
                                    break;
                                }
                                int header = stream.readFixed32();
                                UtilLog.info("PB2 header:" + header);
                                byte[] payload = stream.readRawBytes(msglen);
                                UtilLog.info("payload.length:" + payload.length);

                                // The frame is cut from the front before dispatch, so an exception
                                // while parsing its payload still drops that frame rather than
                                // retrying it.
                                if (readBuffer.length == msglentotal) {
                                    UtilLog.info("Fitted packet size in TCP stream");
                                    readBuffer = null;
                                } else {
                                    UtilLog.info("multi-messages in TCP stream");

                                    //일부만 남겨둔다
                                    byte[] pooled = new byte[readBuffer.length - msglentotal];
                                    // The remainder is copied into a new array that starts at the
                                    // next frame's length field.
                                    System.arraycopy(readBuffer, msglentotal, pooled, 0, pooled.length);
                                    readBuffer = pooled;
                                }

                                // Each case parses the payload as the message type for that id and
                                // calls the receive listener with the id and status; when no
                                // listener is set, the callback is skipped but field updates still
                                // happen.
                                switch (header) {
                                    case 1: {// MACHINE_STATUS
                                        Messages.MachineStatus obj_in = Messages.MachineStatus.parseFrom(payload);
                                        UtilLog.info("RECV MACHINE_STATUS:");
                                        if (socketReceiveListener != null) {
                                            socketReceiveListener.onReceived(header, obj_in.getStatus(), null);
                                        }
                                        break;
                                    }
                                    // The listener gets the status plus the message text under the
                                    // key message.
                                    case 2: {// PROCESS_MESSAGE
                                        Messages.ProcessMessage obj_in = Messages.ProcessMessage.parseFrom(payload);
                                        Bundle data = new Bundle();
                                        data.putString("message", obj_in.getMessage());
                                        UtilLog.info("RECV PROCESS_MESSAGE");
                                        if (socketReceiveListener != null) {
                                            socketReceiveListener.onReceived(header, obj_in.getStatus(), data);
                                        }
                                        break;
                                    }
                                    // Error frames are only logged; the payload is not parsed.
                                    case 3: {// ERROR_MESSAGE
                                        UtilLog.info("RECV 2:");
                                        break;
                                    }
                                    // Besides notifying the listener, this stores the machine
                                    // config and play counters, and sets the auth key from
                                    // MQTTService's issued auth data, not from a value in this
                                    // message. The optional continue fields are copied only when
                                    // present.
                                    case 5: {// AUTH_MESSAGE
                                        Messages.AuthMessage obj_in = Messages.AuthMessage.parseFrom(payload);
                                        SocketNetworkService.property.setAuthMessageConfig(obj_in.getDaiConfig());
                                        Activity_Game.setAuth(MQTTService.instance.issueAuthData.auth_key);
                                        viewing_people = String.valueOf(obj_in.getViewingPeople());
                                        wait_people = String.valueOf(obj_in.getWaitingPeople());
                                        SocketNetworkService.property.setAccumulatedPlayCount(obj_in.getAccumulatedPlayCount());
                                        if (obj_in.hasContinueRemainingTime()) {
                                            continue_remainingTime = obj_in.getContinueRemainingTime();
                                        }

                                        if (obj_in.hasContinuePlaycount()) {
                                            SocketNetworkService.property.continue_playcount = obj_in.getContinuePlaycount();
                                        }

                                        if (socketReceiveListener != null) {
                                            UtilLog.info("RECV 1:");
                                            Bundle data = new Bundle();
                                            data.putString("message", obj_in.getMessage());
                                            socketReceiveListener.onReceived(header, obj_in.getStatus(), data);
                                        }
                                        break;
                                    }
                                    // Payment details reach the listener in the bundle under
                                    // message, current_money, play_ticket, continue_playcount and
                                    // total_playcount.
                                    case 13: {// PAYMENT_RESPONSE
                                        Messages.PayResponse obj_in = Messages.PayResponse.parseFrom(payload);
                                        Bundle data = new Bundle();
                                        data.putString("message", obj_in.getMessage());
                                        data.putInt("current_money", obj_in.getCurrentMoney());
                                        data.putString("play_ticket", obj_in.getPlayTicket());
                                        data.putInt("continue_playcount", obj_in.getContinuePlaycount());
                                        data.putInt("total_playcount", obj_in.getTotalPlaycount());
                                        UtilLog.info("RECV PAYMENT_RESPONSE:");
                                        if (socketReceiveListener != null) {
                                            socketReceiveListener.onReceived(header, obj_in.getStatus(), data);
                                        }
                                        break;
                                    }
                                    // The bundle carries the message text and the name field.
                                    case 6: {// PRIZEOUT_MESSAGE
                                        Messages.PrizeOut obj_in = Messages.PrizeOut.parseFrom(payload);
                                        Bundle data = new Bundle();
                                        data.putString("message", obj_in.getMessage());
                                        data.putString("name", obj_in.getName());
                                        UtilLog.info("RECV PRIZEOUT_MESSAGE");
                                        if (socketReceiveListener != null) {
                                            socketReceiveListener.onReceived(header, obj_in.getStatus(), data);
                                        }
                                        break;
                                    }
                                    // Only updates the waiting counters; the listener gets a null
                                    // bundle.
                                    case 15: {// RESERVATION_RESPONSE
                                        Messages.ReservationResponse obj_in = Messages.ReservationResponse.parseFrom(payload);
                                        wait_people = String.valueOf(obj_in.getWaitingPeople());
                                        wait_number = String.valueOf(obj_in.getWaitingNumber());
                                        UtilLog.info("RECV PAYMENT_RESPONSE:");
                                        if (socketReceiveListener != null) {
                                            socketReceiveListener.onReceived(header, obj_in.getStatus(), null);
                                        }
                                        break;
                                    }
                                    // The status appears both as the callback argument and under
                                    // the bundle key status, alongside message and type.
                                    case 17: {// SUPPORT_RESPONSE
                                        Messages.SupportResponse obj_in = Messages.SupportResponse.parseFrom(payload);
                                        Bundle data = new Bundle();
                                        data.putString("message", obj_in.getMessage());
                                        data.putInt("type", obj_in.getType());
                                        data.putInt("status", obj_in.getStatus());
                                        UtilLog.info("RECV SUPPORT REQUEST: type - " + header);
                                        if (socketReceiveListener != null) {
                                            socketReceiveListener.onReceived(header, obj_in.getStatus(), data);
                                        }
                                        break;
                                    }
                                    // Id 401 carries no parsed payload; the id itself is passed as
                                    // both type and status.
                                    case 401: {
                                        if (socketReceiveListener != null) {
                                            socketReceiveListener.onReceived(header, header, null);
                                        }
                                        break;
                                    }
                                    // The bundle content depends on the status. Statuses 100, 510
                                    // to 512 and 601 put the message text in it; 501 and 301 store
                                    // the text in wait_people or viewing_people and send an empty
                                    // bundle. For 601 the text must parse as an int; a non-numeric
                                    // value throws out to the catch below and is reported as
                                    // CLOSE_SOCKET with status 200.
                                    case 11: { // SESSION
                                        Messages.Session obj_in = Messages.Session.parseFrom(payload);
                                        Bundle data = new Bundle();

                                        switch (obj_in.getStatus()) {
                                            case 100: {
                                                data.putString("message", obj_in.getMessage());
                                                break;
                                            }
                                            case 501: {
                                                wait_people = obj_in.getMessage();
                                                break;
                                            }
                                            case 301: {
                                                viewing_people = obj_in.getMessage();
                                                break;
                                            }
                                            case 510:
                                            case 511:
                                            case 512: {
                                                data.putString("message", obj_in.getMessage());
                                                break;
                                            }
                                            case 601: {
                                                SocketNetworkService.property.setAccumulatedPlayCount(Integer.parseInt(obj_in.getMessage()));
                                                data.putString("message", obj_in.getMessage());
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                        UtilLog.info("RECV SESSION:");
                                        if (socketReceiveListener != null) {
                                            socketReceiveListener.onReceived(header, obj_in.getStatus(), data);
                                        }
                                        break;
                                    }
                                    // Ids of messages this client sends are only logged if they
                                    // arrive here.
                                    case 8:// CHANGE_CAMERA
                                    case 9:// MOVE
                                    case 10:// EXIT
                                    case 14: {// RESERVATION_REQUEST
                                        UtilLog.info("RECV 2:");
                                        break;
                                    }
                                    // An unknown id discards readBuffer entirely, so any frames
                                    // queued behind it are lost too; the log shows the latest read
                                    // chunk.
                                    default: {
                                        UtilLog.info("RECV out of msg:" + new String(buffer, 0, readCount, "UTF-8"));
                                        readBuffer = null;
                                        break;
                                    }
                                }

                                UtilLog.info("RECV 4:");
                            }
                        } else if (readCount == -1) {
                            UtilLog.info("socket closed by controller");
                            break;
                        }

                    } catch (Exception e) {
                        // Any failure (I/O, parsing or the listener itself) is reported, and the
                        // loop keeps going while isOnCraning is true, with the bytes already in
                        // readBuffer kept.
                        UtilLog.info("Exception @ recv loop" + e);
                        e.printStackTrace();
                        if (socketReceiveListener != null) {
                            //Onread()중 exception이 발생한다면 socket을 정상적으로 닫은 것이 아닌,
                            //비정상적인 경로에 의한 close라고 판단할 수 있으므로 정상적인 close와 구분하여 code에 200을 사용한다.
                            socketReceiveListener.onReceived(CLOSE_SOCKET, 200, null);
                        }
                    }
                }
                // Reached when the flag is cleared or the stream ends; closes the socket and
                // notifies the connect listener before the listeners are cleared.
                closeSocket();

                UtilLog.info("Call closeSocket() & Exit socket recv loop");
            }
        };
        receiveThread.start();

    }


    /**
     * Opens the connection off the calling thread, using controller_ip and controller_port from
     * setIP. On an I/O failure it sleeps 1 s and calls itself, so the counter grows 0, 1, 2, 3,
     * and the fourth failure in a row reports onSocketNoConnect and closes. That makes four
     * attempts in all, each on its own thread. An unknown host or any other exception gives up at
     * once.
     */
    public void connectSocket() {
        setInit();
        new Thread() {
            @Override
            public void run() {
                try {
                    // The Socket constructor blocks until it connects or fails, which is why it
                    // runs on this worker thread.
                    socket = new Socket(controller_ip, globals.methods.convertStrToInt(controller_port));
                    UtilLog.info("socket Connected:" + socket.getLocalSocketAddress());
                    // The receiver starts before onSocketConnectSuccess, so replies to anything
                    // sent from the success callback are read.
                    connectReceiver();
                    retryConnetCount = 0;
                    if (socketConnectListener != null) {
                        socketConnectListener.onSocketConnectSuccess();
                    }
                } catch (UnknownHostException e) {
                    if (socketConnectListener != null) {
                        socketConnectListener.onSocketNoConnect();
                    }
                    closeSocket();
                } catch (IOException e) {
                    if (retryConnetCount == 3) {
                        UtilLog.info("통신불가");
                        retryConnetCount = 0;
                        if (socketConnectListener != null) {
                            socketConnectListener.onSocketNoConnect();
                        }
                        closeSocket();
                    } else {
                        UtilLog.info("재접속 retryConnetCount:" + retryConnetCount);
                        retryConnetCount++;
                        try {
                            Thread.sleep(1000);
                            // The retry runs setInit again and starts a new thread, and this
                            // thread ends once the call returns. If the sleep is interrupted, no
                            // retry happens and no listener is told.
                            connectSocket();
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    UtilLog.info("예외발생");
                    e.printStackTrace();
                    if (socketConnectListener != null) {
                        socketConnectListener.onSocketNoConnect();
                    }
                    closeSocket();
                }
            }
        }.start();
    }


    /**
     * Sends a PayRequest with auth key "-1" instead of the session key; the product id is the only
     * other field.
     */
    public void giveupPlay(int product_id) {
        if (socket == null) {
            return;
        }
        String Socket_defaultAuth = String.valueOf(-1);
        Messages.PayRequest.Builder obj_out = Messages.PayRequest.newBuilder();
        obj_out.setAuthKey(Socket_defaultAuth);
        obj_out.setServiceProductId(product_id);
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, PAYMENT_REQUEST_VALUE);
        send(baos.toByteArray());
    }

    /**
     * A null socket and a closed one both count as closed.
     */
    public boolean isSocketClosed() {
        if (socket == null) {
            return true;
        }
        if (socket.isClosed()) {
            return true;
        }
        return false;
    }

    /**
     * Turns a joystick key into a Move code and sends it with message id 9. On the side camera,
     * keys other than CATCH and STOP pass through a keymap chosen by machine and move_type, so the
     * key must then be one of the eight direction names.
     */
    public void moveJoyStick(String key) {
        if (socket == null) {
            return;
        }
        UtilLog.info("moveJoyStick");
        Messages.Move.Builder obj_out = Messages.Move.newBuilder();
        obj_out.setAuthKey(Activity_Game.getAuth());
        // Machines 18 and 20 swap the map choice: for them move_type "R" selects LEFT, for all
        // others "L" selects LEFT, and every other case selects RIGHT. Example: on the side
        // camera, machine 5 with move_type "L" maps key UP to LEFT, which is sent as 8.
        Set<Integer> cameraDirectionReverseable = new HashSet<Integer>(Arrays.asList(new Integer[]{18, 20}));
        String convertedKey = CAMERA_INDEX == VIDEO_DIV_SIDE && !key.equals("CATCH") && !key.equals("STOP") ?
                cameraDirectionReverseable.contains(Integer.valueOf(SocketNetworkService.property.serviceList.machine_id)) ?
                        SocketNetworkService.property.machineInfo.move_type.equals("R") ? JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.get(key) : JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.get(key) :
                        SocketNetworkService.property.machineInfo.move_type.equals("L") ? JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.get(key) : JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.get(key) : key;
        // Each diagonal code is the sum of its two axis codes: RIGHT_UP 3 = UP 1 + RIGHT 2, and
        // LEFT_DOWN 12 = DOWN 4 + LEFT 8. CATCH is 20, and anything else, including STOP, becomes
        // 0.
        int moveType = convertedKey.equals("UP") ? 1 :
                convertedKey.equals("RIGHT_UP") ? 3 :
                        convertedKey.equals("RIGHT") ? 2 :
                                convertedKey.equals("RIGHT_DOWN") ? 6 :
                                        convertedKey.equals("DOWN") ? 4 :
                                                convertedKey.equals("LEFT_DOWN") ? 12 :
                                                        convertedKey.equals("LEFT") ? 8 :
                                                                convertedKey.equals("LEFT_UP") ? 9 :
                                                                        convertedKey.equals("CATCH") ? 20 :
                                                                                0;
        obj_out.setMoveType(moveType);
        if (String.valueOf(obj_out.getMoveType()).isEmpty()) {
            return;
        }
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, 9);
        send(baos.toByteArray());
    }

    /**
     * Sends move code 1 with the session auth key. moveY and moveZ send 3 and 5, and stopX, stopY
     * and stopZ send 2, 4 and 6, all under id 9.
     */
    public void moveX() {
        if (socket == null) {
            return;
        }
        Messages.Move.Builder obj_out = Messages.Move.newBuilder();
        obj_out.setAuthKey(Activity_Game.getAuth());
        obj_out.setMoveType(1);
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, 9);
        send(baos.toByteArray());
    }

    public void moveY() {
        if (socket == null) {
            return;
        }
        Messages.Move.Builder obj_out = Messages.Move.newBuilder();
        obj_out.setAuthKey(Activity_Game.getAuth());
        obj_out.setMoveType(3);
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, 9);
        send(baos.toByteArray());
    }

    public void moveZ() {
        if (socket == null) {
            return;
        }
        Messages.Move.Builder obj_out = Messages.Move.newBuilder();
        obj_out.setAuthKey(Activity_Game.getAuth());
        obj_out.setMoveType(5);
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, 9);
        send(baos.toByteArray());
    }

    /**
     * Sends a SupportRequest of type 1 framed with id 16; requestStaffCall sends the same with a
     * caller-chosen type, and replies arrive as id 17.
     */
    public void requestAssist() {
        if (socket == null) {
            return;
        }
        UtilLog.info("requestAssist");
        Messages.SupportRequest.Builder obj_out = Messages.SupportRequest.newBuilder();
        obj_out.setAuthKey(Activity_Game.getAuth());
        obj_out.setType(1);
        UtilLog.info("assistRequest : " + obj_out.getAuthKey() + ", type :" + obj_out.getType());
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, CLOSE_SOCKET);
        send(baos.toByteArray());
    }

    /**
     * Builds the AuthRequest from the stored user id and key, partner code, device, product id and
     * the MQTT-issued auth key. All of these are set before the try, so a failure inside it still
     * sends them.
     */
    public void requestAuth(int product_id) {
        if (socket == null) {
            return;
        }
        UtilLog.info("requestAuth");
        Messages.AuthRequest.Builder obj_out = Messages.AuthRequest.newBuilder();
        obj_out.setUserId(globals.prefs.getUserId());
        obj_out.setUserPassword(globals.prefs.getUserKey());
        obj_out.setPartnerCode(Activity_Base.getPartnerCode() + "");
        obj_out.setUserDevice(Activity_Base.getUserDevice());
        obj_out.setServiceProductId(product_id);
        obj_out.setAuthKey(MQTTService.instance.issueAuthData.auth_key);
        try {
            // Device info has the form brand:release:sdk; for example, Android release 13 at SDK
            // 33 gives brand:13:33.
            obj_out.setDeviceInfo(String.format("%s:%s:%s", Infomation.getQnaModelBrand(),
                    Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
            Locale systemlocale = Locale.getDefault();
            String lang = systemlocale.getLanguage();
            String country = systemlocale.getCountry();

            // Language codes are ko 3, en 2, zh 4 for country CN and 5 for any other country, and
            // 1 for everything else. Example: a zh_TW locale sends 5.
            switch (lang) {
                case "ko":
                    obj_out.setLanguage(3);
                    break;
                case "en":
                    obj_out.setLanguage(2);
                    break;
                case "zh":
                    if (country.equals("CN"))
                        obj_out.setLanguage(4);
                    else
                        obj_out.setLanguage(5);
                    break;
                default:
                    obj_out.setLanguage(1);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        UtilLog.info("authrequest : " + obj_out.getUserId() + ", language = " + obj_out.getLanguage());
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, AUTH_REQUEST_VALUE);
        send(baos.toByteArray());
    }

    /**
     * Sends a PayRequest with auth key "-2" and the product id; no pay method is set.
     */
    public void requestCPChargeCancel(int product_id, int gamecost_flg) {
        if (socket == null) {
            return;
        }
        UtilLog.info("CPChargeCancel payrequest");
        Messages.PayRequest.Builder obj_out = Messages.PayRequest.newBuilder();
        obj_out.setAuthKey(String.valueOf(-2));
        obj_out.setServiceProductId(product_id);
        UtilLog.info("CPChargeCancel payrequest : " + obj_out.getAuthKey() + ", " + obj_out.getServiceProductId());
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, PAYMENT_REQUEST_VALUE);
        send(baos.toByteArray());

    }

    /**
     * Sends a ReservationRequest (id 14) with type "11". The other reservation calls send "12"
     * (closeBot), "0" (requestCancelReservation) and "1" (requestReservation), all with the
     * session auth key.
     */
    public void requestCPChargeRequest() {
        if (socket == null) {
            return;
        }
        UtilLog.info("reserveRequest");
        Messages.ReservationRequest.Builder obj_out = Messages.ReservationRequest.newBuilder();
        obj_out.setAuthKey(Activity_Game.getAuth());
        obj_out.setType("11");
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, 14);
        UtilLog.info("reserveRequest : " + obj_out.getAuthKey());
        send(baos.toByteArray());
    }

    /**
     * 課金画面を閉じたことを通知し、requestCPChargeRequest (type "11") で止めていた台を戻す
     */
    public void closeBot() {
        if (socket == null) {
            return;
        }
        UtilLog.info("closeBot");
        Messages.ReservationRequest.Builder obj_out = Messages.ReservationRequest.newBuilder();
        obj_out.setAuthKey(Activity_Game.getAuth());
        obj_out.setType("12");
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, 14);
        send(baos.toByteArray());
    }

    public void requestCancelReservation() {
        if (socket == null) {
            return;
        }
        UtilLog.info("reserveRequest");
        Messages.ReservationRequest.Builder obj_out = Messages.ReservationRequest.newBuilder();
        obj_out.setAuthKey(Activity_Game.getAuth());
        obj_out.setType("0");
        UtilLog.info("reserveRequest : " + obj_out.getAuthKey());
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, 14);
        send(baos.toByteArray());

    }

    /**
     * The auth key comes from the caller rather than the stored session key. PaymentType ticket
     * becomes pay method 2, and every other value becomes 1.
     */
    public void requestPay(String auth, PaymentType gamecost_flg, int product_id) {
        if (socket == null) {
            return;
        }
        UtilLog.info("payrequest");
        Messages.PayRequest.Builder obj_out = Messages.PayRequest.newBuilder();
        obj_out.setAuthKey(auth);
        obj_out.setServiceProductId(product_id);
        int paymentType = 1;
        switch (gamecost_flg) {
            case ticket:
                paymentType = 2;
                break;

            default:
                paymentType = 1;
                break;
        }
        obj_out.setPayMethod(paymentType);
        UtilLog.info("payrequest : " + obj_out.getAuthKey() + ", " + obj_out.getServiceProductId());
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, PAYMENT_REQUEST_VALUE);
        send(baos.toByteArray());
    }

    public void requestReservation() {
        if (socket == null) {
            return;
        }
        UtilLog.info("reserveRequest");
        Messages.ReservationRequest.Builder obj_out = Messages.ReservationRequest.newBuilder();
        obj_out.setAuthKey(Activity_Game.getAuth());
        obj_out.setType("1");
        UtilLog.info("reserveRequest : " + obj_out.getAuthKey());
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, 14);
        send(baos.toByteArray());
    }

    /**
     * The type is passed through unchecked; frames use id 16, as in requestAssist.
     */
    public void requestStaffCall(int type) {
        if (socket == null) {
            return;
        }
        UtilLog.info("requestStaffCall");
        Messages.SupportRequest.Builder obj_out = Messages.SupportRequest.newBuilder();
        obj_out.setAuthKey(Activity_Game.getAuth());
        obj_out.setType(type);
        UtilLog.info("staffCallRequest : " + obj_out.getAuthKey() + ", type :" + obj_out.getType());
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, CLOSE_SOCKET);
        send(baos.toByteArray());
    }

    /**
     * The checks run on the caller's thread and report a missing or unconnected socket through
     * onSocketCutConnect. The write itself runs on a new thread for each call, so send returns
     * before the bytes go out.
     */
    public void send(final byte[] data) {
        if (socket == null) {
            if (socketConnectListener != null) {
                socketConnectListener.onSocketCutConnect();
            }
            return;
        }
        if (!socket.isConnected()) {
            if (socketConnectListener != null) {
                socketConnectListener.onSocketCutConnect();
            }
            return;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    // Reads the field once, so a concurrent closeSocket that nulls it cannot cause
                    // a null dereference between the checks and the write.
                    Socket socket = SocketHelper.this.socket;
                    if (socket != null) {
                        if (socket.isConnected() && !socket.isClosed()) {
                            OutputStream out = socket.getOutputStream();
                            out.write(data);
                            out.flush();
                        }
                    }
                } catch (IOException e) {
                    // A failed write only notifies the connect listener; the socket is not closed
                    // here.
                    e.printStackTrace();
                    if (socketConnectListener != null) {
                        socketConnectListener.onSocketCutConnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Sends Exit (id 10) with the given reason, and an empty reason sends nothing. There is no
     * socket check here; with no socket, send reports onSocketCutConnect instead.
     */
    public void sendExitMessage(String message) {
        UtilLog.info("Armiwa sendExitMessage message=" + message.toString());
        Messages.Exit.Builder obj_out = Messages.Exit.newBuilder();
        obj_out.setReason(message.toString());
        String reason = obj_out.getReason();
        if (reason.isEmpty()) {
            return;
        }
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, 10);
        send(baos.toByteArray());
    }

    /**
     * Lets callers sync the remapping state with a camera chosen elsewhere, without sending
     * ChangeCamera.
     */
    public void setCameraIndex(int cameraIndex) {
        CAMERA_INDEX = cameraIndex;
    }

    /**
     * Must come before connectSocket; through setInit it also arms the receive flag and clears the
     * auth key.
     */
    public void setIP(String ip, String port) {
        controller_ip = ip;
        controller_port = port;
        setInit();
    }

    public void setSocketConnectListener(SocketConnectListener socketConnectListener) {
        this.socketConnectListener = socketConnectListener;
    }

    public void setSocketReceiveListener(SocketReceiveListener socketReceiveListener) {
        this.socketReceiveListener = socketReceiveListener;
    }

    public void stopX() {
        if (socket == null) {
            return;
        }
        Messages.Move.Builder obj_out = Messages.Move.newBuilder();
        obj_out.setAuthKey(Activity_Game.getAuth());
        obj_out.setMoveType(2);
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, 9);
        send(baos.toByteArray());
    }

    public void stopY() {
        if (socket == null) {
            return;
        }
        Messages.Move.Builder obj_out = Messages.Move.newBuilder();
        obj_out.setAuthKey(Activity_Game.getAuth());
        obj_out.setMoveType(4);
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, 9);
        send(baos.toByteArray());
    }

    public void stopZ() {
        if (socket == null) {
            return;
        }
        Messages.Move.Builder obj_out = Messages.Move.newBuilder();
        obj_out.setAuthKey(Activity_Game.getAuth());
        obj_out.setMoveType(6);
        byte[] arr_out = obj_out.build().toByteArray();
        ByteArrayOutputStream baos = getStream(arr_out, 9);
        send(baos.toByteArray());
    }


    /**
     * onSocketCutConnect comes from closeSocket, and from send when no usable socket exists or a
     * write fails; onSocketNoConnect comes only from connectSocket giving up. Callbacks may arrive
     * on background threads.
     */
    public interface SocketConnectListener {
        void onSocketConnectSuccess();

        void onSocketCutConnect();

        void onSocketNoConnect();
    }

    /**
     * type is the received message id, or CLOSE_SOCKET with status 0 when the socket is null and
     * 200 after an exception; data may be null.
     */
    public interface SocketReceiveListener {
        void onReceived(int type, int status, Bundle data);
    }


}
