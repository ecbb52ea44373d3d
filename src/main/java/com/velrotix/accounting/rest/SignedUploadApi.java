package com.velrotix.accounting.rest;

import f.b0;

import i.s.m;
import i.s.u;

/**
 * The full target address is passed as url, so the client's base address plays no part in this
 * call.
 */
public interface SignedUploadApi {
    @m
    i.b_2<Void> uploadToSignedUrl(@u String url, @i.s.a_2 b0 body);
}
