/*
 * Pairs the wrapper and the parser used for one kind of transaction; the one-argument constructor
 * falls back to DefaultTransParser, so only the wrapper has to be supplied.
 */
package com.caldabex.base.comm.client.transgroup;

/**
 * 处理某一类交易
 * 
 */
public class TransGroup {

    public TransGroup(ClientWrapper wrapper) {
        this.wrapper = wrapper;
        this.parser = new DefaultTransParser();
    }

    public TransGroup(ClientWrapper wrapper, ClientParser parser) {
        this.wrapper = wrapper;
        this.parser = parser;
    }

    public ClientWrapper getWrapper() {
        return wrapper;
    }

    public ClientParser getParser() {
        return parser;
    }

    private ClientWrapper wrapper;

    private ClientParser parser;
}
