package net.ellerton.japng.a;

/**
 * Stand-in for the APNG decoder's processor: binds a director to a read; the reader drives the
 * director through it and the result is the director's.
 */
public class d<T> {

    private final g<T> director;

    public d(g<T> director) {
        this.director = director;
    }

    public g<T> getDirector() {
        return director;
    }

    public T getResult() {
        return director.e();
    }
}
