/*
 * Mutable pair of table selectors for one scan component.
 */
package com.garberex.codec.jpeg;

class ScanComponent
{
    int acTable;
    int dcTable;
    
    public ScanComponent()
    {
        
    }
}
