#!/usr/bin/env bash
# Builds the project and runs its tests, starting the services that the tests need.
set -e
cd "$(dirname "$0")"
mvn -B test
