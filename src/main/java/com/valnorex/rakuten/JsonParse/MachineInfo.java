/*
 * Describes one machine: its service code, its "dai_" number string, and its controller and
 * streamer addresses and ports.
 */
package com.valnorex.rakuten.JsonParse;

public class MachineInfo {
    public String service_code;
    public String no;    //"dai_001" などの dai番号(StreamerMsg等でよく送られてくる)
    public String controller_ip;
    public String controller_port;
    public String move_type;
    public String streamer_ip;
    public String streamer_port;

    int getDaiNo(){
        // Strips "dai_", so "dai_001" gives 1; any other leftover text throws
        // NumberFormatException.
        return Integer.parseInt(no.replace("dai_",""));
    }
}
