package com.telvozo.pos.notify;

import java.awt.Color;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.Timer;

// A small undecorated window that shows a message as soon as it is built and closes itself
// after the given milliseconds.
public class NotifyWindow extends JWindow {

    public NotifyWindow(JFrame owner, NotifyType type, String message, int milliseconds, NPosition position) {
        super(owner);
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 18, 12, 18));
        if (type == NotifyType.ERROR_NOTIFICATION) {
            panel.setBackground(new Color(200, 40, 40));
        }
        for (String line : message.split("\n")) {
            JLabel label = new JLabel(line);
            label.setForeground(Color.WHITE);
            panel.add(label);
        }
        setContentPane(panel);
        pack();
        if (position == NPosition.CENTER) {
            setLocationRelativeTo(null);
        }
        setAlwaysOnTop(true);
        setVisible(true);

        Timer timer = new Timer(milliseconds, e -> {
            // Showing this window made its owner displayable; an owner that was never shown
            // goes with it, so that nothing keeps the program alive.
            dispose();
            if (owner != null && !owner.isVisible()) {
                owner.dispose();
            }
        });
        timer.setRepeats(false);
        timer.start();
    }
}
