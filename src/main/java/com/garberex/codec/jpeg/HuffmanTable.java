package com.garberex.codec.jpeg;

import java.io.IOException;

class HuffmanTable {

  public int parseDht(byte [] buffer, int pos, int length) throws IOException {
  	int hclass = 0, symcount = 0, k = 0, i = 0;
  	int  code = 0, si = 0, p = 0;
  	
  	len = length;
  	if (len > 0) {
      hclass = buffer[pos++];
      bits[0] = 0;
      symcount = 0;
      for (i = 1; i <= 16; i++) {
        int count = buffer[pos++] & 0xff;
        bits[i] = (byte) count;
        symcount += count;
      }
      if (symcount > 256) throw new RuntimeException("Bogus DHT counts");
      for (i =0; i < symcount; i++) { huffVal[i] = buffer[pos++]; }
		  len -= 1+16+symcount;
      if ((hclass & 0x10) == 0x10) throw new RuntimeException(
		  	"Huffman table for lossless JPEG is not defined");
		  tableId = hclass;
      if (hclass < 0 || hclass >= 4) throw new RuntimeException(
      	"Bogus DHT index " + hclass);
	  }
		
	// codes_from_huffman_bits_by_size
	k = 0;
	for (i = 1; i <= 16; i++) {
	  for (int j = 1; j <= (bits[i] & 0xff); j++) {
		huffSize[k++] = (byte) i;
	  }
	}
	huffSize[k] = 0;
	symcount = k;
	
	// codes_from_huffman_size_by_symbol
	k = 0; code =0; si = huffSize[0]; p = 0;
	while (huffSize[p] != 0) {
	  while (huffSize[p] == si) {
	  	huffCode[p++] = code;
	    code += 1;
	  }
	  if (code > (1 << si)) throw new RuntimeException("Bogus DHT counts");
	  code <<= 1;
	  si += 1;
	}	
	
	// decoder_tables
	p = 0;
	for (i = 1; i <= 16; i++) {
	  if (bits[i] != 0) {
		valPtr[i] = p;
		minCode[i] = huffCode[p];
		p = p+(bits[i] & 0xff);
		maxCode[i] = huffCode[p-1];
	  } else {
		maxCode[i] = -1; 
	  }
	}
	for (i=0; i < symcount; i++) {
	  int codlen = huffSize[i]; 
	  if (codlen <= 8) {
		int val = huffVal[i]; 
		int code2 = huffCode[i] << (8 - codlen); 
		int maxcode2 = code2;
		if (codlen < 8) maxcode2 |= masks[24+codlen];
		for(int tempcode = code2; tempcode <= maxcode2; tempcode++) {
		  lookupLen[tempcode] = codlen;
		  lookupVal[tempcode] = val;
		}
	  }
	}
    return pos;
  }

  byte  [] bits = new byte[16+1];   /* bits[k] = # of symbols with codes */
                                /* of length k bits; bits[0] is unused */
  int   [] huffCode = new int[256+1];  /* code word for each symbol */
  byte  [] huffSize= new byte[256+1];  /* containing huffSize for each symbol(0 if none) */
  byte  [] huffVal = new byte[256];    /* The symbols, in order of incr code length */
  int    len;
    
  int tableId;
  int [] maxCode = new int[16+2];   /* largest code of length k (-1 if none) */
  int [] minCode = new int[16+1];   /* smallest code of length k*/
  int [] lookupLen = new int[256];   /* # bits, or 0 if too long */
  int [] valPtr = new int[16+1];	  /* huffVal[] index of 1st symbol of code length k */
  int [] lookupVal = new int[256];

  static int [] masks = {
    -1, Integer.MAX_VALUE, 1073741823, 536870911, 268435455, 134217727, 67108863, 33554431, 16777215,
    8388607, 4194303, 2097151, 1048575, 524287, 262143, 131071, 65535, 32767, 16383, 8191, 4095, 2047, 1023,
    511, 255, 127, 63, 31, 15, 7, 3, 1
  };

}
