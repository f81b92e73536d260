/*
 * Holds a model's world position, its SaveState parts and seven state slots.
 */
package unnamed;

public final class Model {
   

    public Vector3   position                     = new Vector3();

    
    public SaveState[]  parts;
    
    public int[]     state;
    
    public Model() {
        state  = new int[ 7 ];
    }
}
