package com.fenbevex.gocoaching.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StudentManagmentTest {

    static StudentManagment open(String type) throws Exception {
        Ui.staff();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StudentManagment.class).putExtra("type", type);
        StudentManagment s = Robolectric.buildActivity(StudentManagment.class, i).setup().get();
        return s;
    }

    @Test
    public void listTotal() throws Exception {
        StudentManagment s = open("total");
        RecyclerView list = s.findViewById(R.id.rv_manageMember);
        Ui.waitRows(list, 1);
        System.out.println("ROWS " + list.getAdapter().getItemCount());
        System.out.println("ROW0 " + Ui.text(Ui.row(list, 0), R.id.u_name));
        RecyclerView tiles = s.findViewById(R.id.rv_mHeader);
        System.out.println("TILES " + tiles.getAdapter().getItemCount());
    }
}
