// Stand-in for the iFlytek speech SDK's SpeechError: the recogniser stand-in never fails, so it is only a type.
package com.iflytek.speech;

public class SpeechError {
}
