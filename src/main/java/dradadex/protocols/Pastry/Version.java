/*
 * Prints a fixed version banner for these Pastry extensions to standard output.
 */
package dradadex.protocols.Pastry;

public class Version {
  public static void main(String[] args) {
    System.out.println("Pastry Extensions: Version \"devuser-20060626\" (included "
                       + "FreePastry software is from Spring 2004)");
  }
}
