/*
 * Fluent builder that collects key/value SocketParams in call order; getParams returns that same
 * list, ready for SocketConnection.sendMessage.
 */
package com.norvivia.newlms.Objects.Socket;

import java.util.ArrayList;

public class SocketParamsCreator {

    ArrayList<SocketParams> socketParams;

    public SocketParamsCreator(){
        socketParams = new ArrayList<>();
    }

    public SocketParamsCreator add(String key, String val){
        socketParams.add(new SocketParams(key,val));

        return this;
    }

    public ArrayList<SocketParams> getParams(){
        return socketParams;
    }
}
