/*
 * Holds a head's fixed repository key and its current option, which updateOption swaps whole; a
 * record counts as valid only while it holds an option whose criteria are known.
 */
package dradadex.protocols.CT;

/**
 * A head in the head cache: its repository key and its option.
 */
public class HeadRecord
{
    private HeadKey headKey;
    private OptionEntry option;

    public HeadRecord(HeadKey headKey, OptionEntry option)
    {
        this.headKey = headKey;
        this.option = option;
    }

    public HeadKey getHeadKey()
    {
        return headKey;
    }

    public OptionEntry getOption()
    {
        return option;
    }

    public void updateOption(OptionEntry option)
    {
        // Replacing the option with one whose criteria are null makes isValid() false again.
        this.option = option;
    }

    /**
     * @return true if the record has an option with criteria
     */
    public boolean isValid()
    {
        return option != null && option.getCriteria() != null;
    }

    public String toString()
    {
        return "HeadKey = [" + headKey + "], Option = [" + option + "]";
    }
}
