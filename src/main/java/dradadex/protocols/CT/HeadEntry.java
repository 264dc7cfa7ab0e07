/*
 * Pairs a head's interface address with its OptionEntry as other nodes report them; both
 * references are fixed, though the option's result can still change through its own setter.
 */
package dradadex.protocols.CT;

import dradadex.I_InterfaceAddress;

/**
 * A head as other nodes report it: its interface address and its option.
 */
public class HeadEntry
{
    private I_InterfaceAddress address;
    private OptionEntry option;

    public HeadEntry(I_InterfaceAddress address, OptionEntry option)
    {
        this.address = address;
        this.option = option;
    }

    public I_InterfaceAddress getAddress()
    {
        return address;
    }

    public OptionEntry getOption()
    {
        return option;
    }
}
