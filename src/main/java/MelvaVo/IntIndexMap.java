/*
 * Declares lookups and stores among integer indices, with the constants 0 and 1 naming the first
 * and second index.
 */
package MelvaVo;

public interface IntIndexMap
{
	public static final int FIRST_INDEX = 0;
	public static final int SECOND_INDEX = 1;
	
	public int lookupFirst(int index2);
	public int lookupSecond(int index1);
	public void storeSecond(int index1, int index2);
	public void storeThird(int index2, int index3);
}
