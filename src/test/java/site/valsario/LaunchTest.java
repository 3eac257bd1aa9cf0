package site.valsario;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import site.valsario.activity.TopActivity;

public class LaunchTest extends AppTestBase {

    @Test
    public void newDeviceGoesToTop() {
        Intent next = launch();
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
    }
}
