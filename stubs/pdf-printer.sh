#!/usr/bin/env bash
# Stand-in for a real printer: these machines have none. Installs CUPS with the cups-pdf driver,
# starts cupsd and adds a default printer named PDF. Pages printed to it land as PDF files in ~/PDF.
# Run as root: bash stubs/pdf-printer.sh
set -euo pipefail
apt-get update -q
DEBIAN_FRONTEND=noninteractive apt-get install -y -q cups cups-bsd printer-driver-cups-pdf
pgrep -x cupsd >/dev/null || cupsd
for i in $(seq 20); do lpstat -r >/dev/null 2>&1 && break; sleep 0.5; done
lpadmin -p PDF -v cups-pdf:/ -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd -E
lpadmin -d PDF
lpstat -d
