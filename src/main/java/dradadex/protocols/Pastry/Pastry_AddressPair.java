/*
 * Keeps a node's interface address and its Pastry logical address together, so both travel as one
 * value; they are fixed at construction and handed out as given.
 */
package dradadex.protocols.Pastry;

import dradadex.I_InterfaceAddress;

/** The addresses of one Pastry node: its interface address and its logical address */
class Pastry_AddressPair
{
    private I_InterfaceAddress interfaceAddress;
    private Pastry_LogicalAddress logicalAddress;

    public Pastry_AddressPair(I_InterfaceAddress interfaceAddress, Pastry_LogicalAddress logicalAddress)
    {
        this.interfaceAddress = interfaceAddress;
        this.logicalAddress = logicalAddress;
    }

    public I_InterfaceAddress getInterfaceAddress()
    {
        return interfaceAddress;
    }

    public Pastry_LogicalAddress getPastryLogicalAddress()
    {
        return logicalAddress;
    }
}
