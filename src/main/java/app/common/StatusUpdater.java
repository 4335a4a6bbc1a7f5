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
        owner.display.timerExec(-1, this);
      } catch (Exception e1) {
      }
      return;
    }

    owner.idLabel.setText(AppContext.taskRunnerC.status);
    owner.sampleLabel.setText(AppContext.salarySettings.statusMessage);

    DPFPSample sample;
    if ((sample = AppContext.salarySettings.lastSample) != null) {
      owner.routeGroup.setBackgroundImage(AppContext.salarySettings.toImage(sample));
    } else {
      owner.routeGroup.setBackgroundImage(AppContext.taskRunnerA.getImage("Stone1"));
    }

    String card = "";
    String serial = "";

    if (AppContext.config.cardReaderAllowed) {
      card = AppContext.taskRunnerC.id;
      serial = AppContext.taskRunnerC.name;
    }

    if (card.length() > 0 && serial.length() > 0) {
      owner.statusLabel.setText(card);
      owner.statusLabelTwo.setText(serial);
      HealthCardDialog.setCachedCode(card);
      HealthCardDialog.setCachedSerial(serial);

      try {
        Thread.sleep(1000);
      } catch (Exception e) {
      }

    } else {
      String matchedId = AppContext.salarySettings.matchedId;
      String matchedName = AppContext.salarySettings.matchedName;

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
    if ((latestSample = AppContext.salarySettings.lastSample) != null) {
      owner.routeGroup.setBackgroundImage(AppContext.salarySettings.toImage(latestSample));
    } else {
      owner.routeGroup.setBackgroundImage(AppContext.taskRunnerA.getImage("Stone1"));
    }

    if (HealthCardDialog.getCachedCode().length() == 10 && HealthCardDialog.getCachedSerial().length() > 0) {
      HealthCardDialog.getCachedCode();
      AppContext.config.selectedTaxId = HealthCardDialog.getCachedSerial();

      try {
        owner.display.timerExec(-1, this);
      } catch (Exception e) {
      }
      owner.dialogShell.close();
      return;
    }

    owner.idLabel.setText(AppContext.taskRunnerC.status);

    if (owner.idLabel.getText().contains("無安裝")) {
      owner.idLabel.setForeground(owner.display.getSystemColor(SWT.COLOR_RED));
    } else {
      owner.idLabel.setForeground(owner.display.getSystemColor(SWT.COLOR_DARK_BLUE));
    }

    owner.sampleLabel.setText(AppContext.salarySettings.statusMessage);

    if (owner.sampleLabel.getText().contains("無安裝")) {
      owner.sampleLabel.setForeground(owner.display.getSystemColor(SWT.COLOR_RED));
    } else {
      owner.sampleLabel.setForeground(owner.display.getSystemColor(SWT.COLOR_DARK_BLUE));
    }

    owner.display.timerExec(1000, this);
  }
}
