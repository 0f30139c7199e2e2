/*
 * Checks byte streams for well-formed UTF-8 using a table-driven automaton, fed one chunk at a
 * time. validate moves each byte through DFA and keeps the automaton state and a running byte
 * count in fields. A multibyte sequence split across chunks therefore carries over to the next
 * call, and isValid tells whether the input ended on a complete character. reset returns both
 * fields to the start and must be called before reusing an instance on new input.
 */
package com.tool.websocket;

public class Utf8Validator  {

  // UTF-8 decoding automaton: entries 0..255 map a byte to its character class,
  // entries from 256 on hold the state transitions (16 per state).
  private static final int[] DFA = new int[400];
  private static final int REJECT = 1;
  private static final int ACCEPT = 0;
  static
  {
  
    int total = 0;
    for(; total < 128;  DFA[total++] = ACCEPT);
    for(; total < 144; DFA[total++] = REJECT);
    for(; total < 160; DFA[total++] = 9);
    for(; total < 176; DFA[total++] = 7);
    for(; total < 192; DFA[total++] = 7);
    for(; total < 194; DFA[total++] = 8);
    for(; total < 224; DFA[total++] = 2);
    DFA[total++] = 10;
    for(int i = 0; i < 12; i++)
      DFA[total++] = 3;

    DFA[total++] = 4;
    DFA[total++] = 3;
    DFA[total++] = 3;
    DFA[total++] = 11;
    DFA[total++] = 6;
    DFA[total++] = 6;
    DFA[total++] = 6;
    DFA[total++] = 5;
    for(; total < 256; DFA[total++] = 8);

    int[] transitions = {
        0, 1, 2, 3, 5, 8, 7, 1, 1, 1, 4, 6, 1, 1, 1, 1,
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        1, 0, 1, 1, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 1,
        1, 2, 1, 1, 1, 1, 1, 2, 1, 2, 1, 1, 1, 1, 1, 1,
        1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1,
        1, 2, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1,
        1, 1, 1, 1, 1, 1, 1, 3, 1, 3, 1, 1, 1, 1, 1, 1,
        1, 3, 1, 1, 1, 1, 1, 3, 1, 3, 1, 1, 1, 1, 1, 1,
        1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };
    System.arraycopy(transitions, 0, DFA, 256, transitions.length);

  }    
  private int mState;
  private int mPos;

  public Utf8Validator() {
    reset();
  }

  public void reset() {
    mState = ACCEPT;
    mPos = 0;
  }

  public int position() {
    return mPos;
  }

  public boolean isValid() {
    return mState == ACCEPT;
  }

  public boolean validate(byte[] data, int offset, int length) {
    int i = offset;
  
          while(i < offset + length)         
    {     
      // The mask turns the signed byte into a 0..255 index, and each state owns a 16-entry row.
      // For state 0 and an ASCII byte (class 0) the lookup reads DFA[256], which is 0, so the
      // state stays ACCEPT.
      mState=DFA[256+DFA[255 & data[i]]+(mState << 4)];
      // The REJECT row holds only REJECT, so after a rejection every later call also fails until
      // reset.
      if(mState == REJECT) {
        mPos += i;
        return false;
      }
         i++; 
     
    }
     
      
      // True only means no byte was rejected; the state may still be inside a multibyte sequence,
      // which isValid reports.
      mPos += length;
      return true;
  }

  public boolean validate(byte[] data) {
    return validate(data, 0, data.length);
  }

}
