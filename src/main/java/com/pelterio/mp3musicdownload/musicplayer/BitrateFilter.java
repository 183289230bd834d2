/*
 * Lists the bitrate filter options as three named constants: ALL, BIGGER_THAN_128K and
 * EQUALS_360K.
 */
package com.pelterio.mp3musicdownload.musicplayer;

public enum BitrateFilter 
{
    ALL,
    
    BIGGER_THAN_128K, 
    
    EQUALS_360K 
}
