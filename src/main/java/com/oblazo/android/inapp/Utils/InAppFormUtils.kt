/*
 * Checks submitted form values against the inputs of an InAppForm and turns each failing input
 * into an InAppErrorModel. checkFieldsForm walks the inputs in order and asks checkInputType for
 * at most one error per input, collecting the non-null results. An empty result list means every
 * input passed. Only required inputs with a non-null id are checked.
 */
package com.oblazo.android.inapp.Utils

import com.oblazo.android.inapp.models.InAppErrorCode
import com.oblazo.android.inapp.models.InAppErrorMessage
import com.oblazo.android.inapp.models.InAppErrorModel
import com.oblazo.android.inapp.models.InAppForm
import com.oblazo.android.inapp.models.InAppFormInput
import com.oblazo.android.inapp.models.InAppFormType

import java.util.ArrayList

import org.json.JSONObject

object InAppFormUtils {
  // **** Components ****
  /**
   * Check the input type and content
   * @param input InAppFormInput Input that search
   * @param formValues JSONObject Input value
   * @return InAppErrorModel If in the input was no problems return null, else return the model with the possible error
   */
  private fun checkInputType(input: InAppFormInput, formValues: JSONObject): InAppErrorModel? {
    if (input.id != null) {
      if (input.type == InAppFormType.TEXT) {
        if (input.required)
          // A missing key and an empty string both count as empty for a required text field. A
          // present value that is not a String, such as the JSON number 5, then fails the type
          // check.
          if (!formValues.has(input.id) || formValues.get(input.id) == "") {
            return InAppErrorModel(
              InAppErrorCode.INAPP_FORM_FIELD_IS_EMPTY,
              InAppErrorMessage.INAPP_FORM_FIELD_IS_EMPTY,
              input.id
            )
          } else {
            if (formValues.get(input.id) !is String) {
              return InAppErrorModel(
                InAppErrorCode.INAPP_FORM_TYPE_NOT_CORRECT,
                InAppErrorMessage.INAPP_FORM_TYPE_NOT_CORRECT,
                "The field " + input.id + " is not text"
              )
            }
          }
      } else if (input.type == InAppFormType.NUMBER) {
        if (input.required)
          if (!formValues.has(input.id) || formValues.get(input.id) == "") {
            return InAppErrorModel(
              InAppErrorCode.INAPP_FORM_FIELD_IS_EMPTY,
              InAppErrorMessage.INAPP_FORM_FIELD_IS_EMPTY,
              input.id
            )
          } else {
            // Only String values are parsed, so "12" passes while "3.5" or "12a" fails parseInt. A
            // non-String value such as the JSON number 7 is accepted without a check.
            if (formValues.get(input.id) is String) {
              try {
                Integer.parseInt(formValues.getString(input.id))
              } catch (e: Exception) {
                return InAppErrorModel(
                  InAppErrorCode.INAPP_FORM_TYPE_NOT_CORRECT,
                  InAppErrorMessage.INAPP_FORM_TYPE_NOT_CORRECT,
                  "The field " + input.id + " is not number"
                )
              }
            }
          }
      } else if (input.type == InAppFormType.CHECKBOX
              || input.type == InAppFormType.RADIO) {
        if (input.required)
          // Unlike text and number inputs, a missing key passes here. Only a key that is present
          // with an empty string counts as empty, and the SELECT branch below applies the same
          // rule.
          if (formValues.has(input.id) && formValues.get(input.id) == "") {
            return InAppErrorModel(
              InAppErrorCode.INAPP_FORM_FIELD_IS_EMPTY,
              InAppErrorMessage.INAPP_FORM_FIELD_IS_EMPTY,
              input.id
            )
          }
      } else if (input.type == InAppFormType.SELECT) {
        if (input.required)
          if (formValues.has(input.id) && formValues.get(input.id) == "") {
            return InAppErrorModel(
              InAppErrorCode.INAPP_FORM_FIELD_IS_EMPTY,
              InAppErrorMessage.INAPP_FORM_FIELD_IS_EMPTY,
              input.id
            )
          }
      }
    }
    return null
  }

  /**
   * Checks the inputs, his value and type, create and return a list of inputs with problems
   * @param inAppForm InAppForm
   * @param json JSONObject
   * @return ArrayList<InAppErrorModel>
   */
  fun checkFieldsForm(inAppForm: InAppForm?, json: JSONObject): ArrayList<InAppErrorModel> {
    val arrayIdsError = arrayListOf<InAppErrorModel>()
    // A null form or a null input list returns the empty list, which callers cannot tell apart
    // from "no errors".
    val mInAppInputs = inAppForm?.inAppInputs ?: return arrayIdsError

    if (mInAppInputs.isEmpty())
      return arrayIdsError

    // Errors come back in the same order as the form's inputs.
    mInAppInputs.forEachIndexed { _, input ->
      val error = checkInputType(input, json)
      if (error != null)
        arrayIdsError.add(error)
    }
    return arrayIdsError
  }
}
