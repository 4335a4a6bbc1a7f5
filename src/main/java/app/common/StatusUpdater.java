/*
 * Polls card-reader and fingerprint state on the UI thread, showing status, the last fingerprint
 * sample and any identified person in a HealthCardDialog. A card read, when config allows it,
 * takes priority over a fingerprint match; either is stored through HealthCardDialog's setters.
 * Once the cached code has 10 characters and the serial is non-empty, the serial becomes
 * config.selectedTaxId, the timer is cancelled and the dialog closes. Otherwise the runnable
 * reschedules itself one second later.
 */
package app.common;

import com.digitalpersona.onetouch.DPFPSample;

import org.eclipse.swt.SWT;

final class StatusUpdater implements Runnable {
  private HealthCardDialog owner;

  StatusUpdater(HealthCardDialog healthCardDialog) {
    owner = healthCardDialog;
  }


  @Override
  public final void run() {
    if (owner.dialogShell.isDisposed()) {
      try {
        // timerExec with -1 cancels any pending run of this runnable; an exception from a disposed
        // display is ignored.
        owner.display.timerExec(-1, this);
      } catch (Exception e1) {
      }
      return;
    }

    owner.idLabel.setText(DatabaseManager.cardInfo.status);
    owner.sampleLabel.setText(DatabaseManager.fingerprintManager.statusMessage);

    DPFPSample sample;
    if ((sample = DatabaseManager.fingerprintManager.lastSample) != null) {
      owner.routeGroup.setBackgroundImage(DatabaseManager.fingerprintManager.toImage(sample));
    } else {
      owner.routeGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone1"));
    }

    String card = "";
    String serial = "";

    // Unless the card reader is allowed, card and serial stay empty and only a fingerprint match
    // can fill the labels.
    if (DatabaseManager.config.cardReaderAllowed) {
      card = DatabaseManager.cardInfo.id;
      serial = DatabaseManager.cardInfo.name;
    }

    if (card.length() > 0 && serial.length() > 0) {
      owner.statusLabel.setText(card);
      owner.statusLabelTwo.setText(serial);
      HealthCardDialog.setCachedCode(card);
      HealthCardDialog.setCachedSerial(serial);

      try {
        // Blocks this UI-thread run for one second after storing the card values.
        Thread.sleep(1000);
      } catch (Exception e) {
      }

    } else {
      String matchedId = DatabaseManager.fingerprintManager.matchedId;
      String matchedName = DatabaseManager.fingerprintManager.matchedName;

      if (matchedId.length() > 0 && matchedName.length() > 0) {

        owner.statusLabel.setText(matchedId);
        owner.statusLabelTwo.setText(matchedName);

        HealthCardDialog.setCachedCode(matchedId);

        HealthCardDialog.setCachedSerial(matchedName);

        try {
          Thread.sleep(1000);
        } catch (Exception e) {
        }
      }
    }

    DPFPSample latestSample;
    // Re-reads the sample, so an image that arrived during the pause above is shown.
    if ((latestSample = DatabaseManager.fingerprintManager.lastSample) != null) {
      owner.routeGroup.setBackgroundImage(DatabaseManager.fingerprintManager.toImage(latestSample));
    } else {
      owner.routeGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone1"));
    }

    // Tests the cached getters, so values stored by an earlier run or elsewhere also end the
    // polling here.
    if (HealthCardDialog.getCachedCode().length() == 10 && HealthCardDialog.getCachedSerial().length() > 0) {
      HealthCardDialog.getCachedCode();
      DatabaseManager.config.selectedTaxId = HealthCardDialog.getCachedSerial();

      try {
        owner.display.timerExec(-1, this);
      } catch (Exception e) {
      }
      owner.dialogShell.close();
      return;
    }

    owner.idLabel.setText(DatabaseManager.cardInfo.status);

    // Labels whose text contains the marker string turn red, all others dark blue.
    if (owner.idLabel.getText().contains("無安裝")) {
      owner.idLabel.setForeground(owner.display.getSystemColor(SWT.COLOR_RED));
    } else {
      owner.idLabel.setForeground(owner.display.getSystemColor(SWT.COLOR_DARK_BLUE));
    }

    owner.sampleLabel.setText(DatabaseManager.fingerprintManager.statusMessage);

    if (owner.sampleLabel.getText().contains("無安裝")) {
      owner.sampleLabel.setForeground(owner.display.getSystemColor(SWT.COLOR_RED));
    } else {
      owner.sampleLabel.setForeground(owner.display.getSystemColor(SWT.COLOR_DARK_BLUE));
    }

    // Reschedules itself one second later; polling stops only through the cancel paths above.
    owner.display.timerExec(1000, this);
  }
}
