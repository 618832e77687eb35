package com.lorvinex.gestoraudio.core.security

import android.app.admin.DeviceAdminReceiver

/** Componente de Device Admin do app. */
class KioskAdminReceiver : DeviceAdminReceiver()
