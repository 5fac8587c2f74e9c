/*
 * Lazily created shared holder for a selected-names array and a count; both are stored and
 * returned as given, with names null and count 0 until they are set.
 */
package com.obnolio.xiaoxuntong.notice;

public class SelectionState
{

    private String[] names;

    private int count = 0;

    private static SelectionState instance;

    public static SelectionState getInstance()
    {
        if (instance == null)
        {
            instance = new SelectionState();
        }
        return instance;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setNames(String[] names)
    {
        this.names = names;
    }

    public String[] getNames()
    {
        return names;
    }

    public int getCount()
    {
        return count;
    }

}
