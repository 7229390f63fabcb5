// Stand-in for the gomobile runtime (go.Seq, not served): there is no native Go library to set up here.
package go;

public abstract class Seq {

    public static void touch() {
    }
}
