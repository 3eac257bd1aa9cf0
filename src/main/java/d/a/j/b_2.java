package d.a.j;

import java.io.IOException;

public class b_2 extends IOException {

  public b_2() {
    super();
  }

  public b_2(String message) {
    super(message);
  }
}
